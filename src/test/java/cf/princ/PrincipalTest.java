package cf.princ;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cf.TesteApp;
import cf.bd.Banco;
import cf.bean.AlmoxSeparador;
import cf.bean.Configuracao;
import cf.separador.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PrincipalTest extends TesteApp {

    @Test
    public void inicioCriaBancoEListaSeparadores() {
        Principal principal = abrirPrincipal();
        Configuracao configuracao = banco().retornaConfiguracao();
        assertEquals("127.0.0.1", configuracao.getIp());
        assertEquals("SIM", configuracao.getSomErro());

        Banco bd = banco();
        AlmoxSeparador separador = new AlmoxSeparador();
        separador.set_id(7);
        separador.setNome("JOAO");
        separador.setSenha("123");
        bd.insereAlmoxSeparador(separador);
        principal = abrirPrincipal();
        Spinner cmbSeparador = principal.findViewById(R.id.principal_cmbSeparador);
        assertEquals("(7) JOAO", cmbSeparador.getItemAtPosition(0));
        assertEquals(View.VISIBLE, cmbSeparador.getVisibility());
    }
}

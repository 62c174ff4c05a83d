/*
 * Lets the user set the app-wide font size stored in the CF_TAMANHO_FONTE_APLICATIVO preference,
 * with three sample labels showing their current pixel sizes as a guide. The field starts with the
 * stored value from BibGeral.tamanhoFonteStr. The save button writes the typed text and closes the
 * screen.
 */
package cf.manut.utilitarios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

public class MudarFonte extends AppCompatActivity {

    // COMPONENTES
    private Button btnGravar;
    private EditText txtTamanhoFonte;
    private TextView lblExemploGrande;
    private TextView lblExemploMedio;
    private TextView lblExemploPequeno;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.mudarfonte);
            btnGravar= (Button) findViewById(R.id.mudarFonte_btnGravar);
            txtTamanhoFonte= (EditText) findViewById(R.id.mudarFonte_txtTamanhoFonte);
            lblExemploGrande= (TextView) findViewById(R.id.mudarFonte_lblExemploGrande);
            lblExemploMedio= (TextView) findViewById(R.id.mudarFonte_lblExemploMedio);
            lblExemploPequeno= (TextView) findViewById(R.id.mudarFonte_lblExemploPequeno);
            // getTextSize returns pixels as a float; removing ".0" shows 24.0 as 24, while a value
            // such as 24.5 keeps its decimals.
            lblExemploGrande.setText( "Grande (" + String.valueOf(lblExemploGrande.getTextSize()).replace(".0", "" ) + " pixels)" );
            lblExemploMedio.setText( "Medio (" + String.valueOf(lblExemploMedio.getTextSize()).replace(".0", "" ) + " pixels)" );
            lblExemploPequeno.setText( "Pequeno (" + String.valueOf(lblExemploPequeno.getTextSize()).replace(".0", "" ) + " pixels)" );
            btnGravar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Either branch stores the field's text as typed; an empty field
                            // stores an empty string.
                            if (txtTamanhoFonte.getText().toString().length() == 0) {
                                BibGeral.prefsSalvar(v.getContext(), "CF_TAMANHO_FONTE_APLICATIVO", "");
                            } else {
                                BibGeral.prefsSalvar(v.getContext(), "CF_TAMANHO_FONTE_APLICATIVO", txtTamanhoFonte.getText().toString() );
                            }
                            finish();
                        }
                    }
            );
            txtTamanhoFonte.setText( BibGeral.tamanhoFonteStr( this ) );
            txtTamanhoFonte.requestFocus();
        } catch (Exception e) {
            // A failure while building the screen shows the error and closes it.
            Mensagem.erro( this ,"Erro ao carregar tela de configuração da fonte.\n " + e.getMessage());
            finish();
        }
    }

}

/*
 * Shows the orders stored on the device, reading rows from Banco.listarPedidosArmazenados through
 * a CursorAdapter. Tapping a row saves its id in the preferences under almoxSelecionadoID and
 * closes the screen, so the screen that opened it can read the new selection. The cursor and
 * database stay open while the list is visible, because the adapter reads rows on demand. onStop
 * closes them both. Failures are shown with Mensagem.erro instead of ending the activity.
 */
package cf.manut.listas;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cf.bd.Banco;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

//TELA DOS PEDIDOS CARREGADOS NO APARELHO: O PEDIDO TOCADO PASSA A SER O SELECIONADO
public class ListaPedidos extends AppCompatActivity {

    private Banco bd;
    /**
     * Kept as a field because the adapter keeps reading from it while the list is on screen, and
     * onStop must close it.
     */
    private Cursor cursorPedidos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.listapedidos);
            ListView listaPedidos = (ListView) findViewById(R.id.listaPedidos_lista);
            bd = new Banco(getApplicationContext());
            cursorPedidos = bd.listarPedidosArmazenados();
            // Banco reports the outcome through isProcessoOk. When that is false, the list gets no
            // adapter and the text from getMensagemErro is shown instead.
            if (bd.isProcessoOk()) {
                // autoRequery is false, so the adapter does not re-run the query by itself when
                // the underlying data changes.
                listaPedidos.setAdapter(new CursorAdapter(this, cursorPedidos, false) {
                    @Override
                    public View newView(Context context, Cursor cursor, ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.listapedidoslinha, parent, false);
                    }

                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        TextView lblPedido = (TextView) view.findViewById(R.id.listaPedidosLinha_lblPedido);
                        TextView lblCliente = (TextView) view.findViewById(R.id.listaPedidosLinha_lblCliente);
                        TextView lblRota = (TextView) view.findViewById(R.id.listaPedidosLinha_lblRota);
                        TextView lblValor = (TextView) view.findViewById(R.id.listaPedidosLinha_lblValor);
                        // The configured font size is applied only when it is above 0. A value of
                        // 0 or less keeps the sizes from the row layout.
                        float nTamanhoFonte = BibGeral.tamanhoFontePx(context);
                        if (nTamanhoFonte > 0) {
                            lblPedido.setTextSize(nTamanhoFonte);
                            lblCliente.setTextSize(nTamanhoFonte);
                            lblRota.setTextSize(nTamanhoFonte);
                            lblValor.setTextSize(nTamanhoFonte);
                        }
                        lblPedido.setText("Pedido: " + cursor.getInt(cursor.getColumnIndex("PEDVENDA_ID")) + " - " + cursor.getString(cursor.getColumnIndex("DATA")));
                        lblCliente.setText("Cliente: " + cursor.getString(cursor.getColumnIndex("NOMECLI")));
                        lblRota.setText("Rota: " + cursor.getString(cursor.getColumnIndex("ROTANOME")));
                        String cCor = cursor.getString(cursor.getColumnIndex("ROTACOR"));
                        // A cor da rota vem sem o '#', como no cabecalho da separacao
                        lblRota.setBackgroundColor((cCor != null && cCor.trim().length() > 0) ? Color.parseColor("#" + cCor.trim()) : Color.TRANSPARENT);
                        lblValor.setText("Valor: " + BibGeral.cursorDoubleString(cursor, "VALORTOTALPEDIDO", false) + "  Obs.: " + cursor.getString(cursor.getColumnIndex("OBSERVACAO")));
                    }
                });
                listaPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // CursorAdapter takes id from the cursor's _id column, so the value saved
                        // is that column of the tapped row, narrowed to int.
                        BibGeral.prefsSalvar(ListaPedidos.this, BibGeral.almoxSelecionadoID, (int) id);
                        finish();
                    }
                });
            } else {
                Mensagem.erro(this, bd.getMensagemErro());
            }
        } catch (Exception e) {
            Mensagem.erro(this, "Erro ao carregar lista de pedidos.\n " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        try {
            // The cursor is closed before the database. The empty catch also absorbs the
            // NullPointerException that occurs when onCreate failed before bd or cursorPedidos was
            // assigned.
            cursorPedidos.close();
            bd.fechaBanco();
        } catch (Exception e) {}
        super.onStop();
    }
}

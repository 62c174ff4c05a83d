/*
 * Binds each row of a separation-item cursor to the separacaolinha layout, filling product code
 * and name, location, colour, unit, quantities, an in-progress marker and, depending on stored
 * preferences, stock and observation. Each row view is tagged with the row's _id, so a tap opens
 * SeparacaoItemTela and a long press opens SeparacaoItemTelaObs, both through the hosting
 * SeparacaoLista, which must be the views' context. getView then paints alternating background
 * colours over the bound row.
 */
package cf.manut.Separacao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cf.bean.Configuracao;
import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

public class SeparacaoListaCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as the cursor given at construction and is replaced by the cursor passed to each
     * bindView call; bindView reads the current row through it.
     */
    private Cursor cursorProd;
    private Configuracao configuracao;

    public SeparacaoListaCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = LayoutInflater.from(context);
        this.cursorProd = cursor;
    }

    public Configuracao getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(Configuracao configuracao) {
        this.configuracao = configuracao;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent view; the CursorAdapter then calls bindView to fill the new
        // row.
        final View view = inflater.inflate(R.layout.separacaolinha, null);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any failure while reading columns or setting views is caught below and reported through
        // Mensagem.erro instead of ending the list.
        try {
            //preenche o cursor
            this.cursorProd = cursor;
            // pega os layouts e textviews
            LinearLayout lyt = (LinearLayout) view.findViewById(R.id.separacaoLinha_produtolinha);
            TextView lblProduto = (TextView) view.findViewById(R.id.separacaoLinha_lblProduto);
            TextView lbllocal = (TextView) view.findViewById(R.id.separacaoLinha_lblLocal);
            TextView lblCor = (TextView) view.findViewById(R.id.separacaoLinha_lblCor);
            TextView lblQuantidade = (TextView) view.findViewById(R.id.separacaoLinha_lblQuantidade);
            TextView lblUnidade = (TextView) view.findViewById(R.id.separacaoLinha_lblUnidade);
            TextView lblSeparado = (TextView) view.findViewById(R.id.separacaoLinha_lblSeparado);
            TextView lblSeparando = (TextView) view.findViewById(R.id.separacaoLinha_lblSeparando);
            TextView lblEstoque = (TextView) view.findViewById(R.id.separacaoLinha_lblEstoque);
            TextView lblObservacao = (TextView) view.findViewById(R.id.separacaoLinha_lblObservacao);
            //para identificar a linha
            view.setTag(cursorProd.getInt(cursorProd.getColumnIndex("_id")));
            //ajusta o tamanho da fontes
            float nTamanhoFonte = BibGeral.tamanhoFontePx(view.getContext());
            // A non-positive size from tamanhoFontePx leaves every label at the size set in the
            // layout.
            if (nTamanhoFonte > 0) {
                lblProduto.setTextSize(nTamanhoFonte);
                lbllocal.setTextSize(nTamanhoFonte);
                lblCor.setTextSize(nTamanhoFonte);
                lblQuantidade.setTextSize(nTamanhoFonte);
                lblUnidade.setTextSize(nTamanhoFonte);
                lblSeparado.setTextSize(nTamanhoFonte);
                lblSeparando.setTextSize(nTamanhoFonte);
                lblEstoque.setTextSize(nTamanhoFonte);
                lblObservacao.setTextSize(nTamanhoFonte);
            }
            //codigo do produto
            if (cursorProd.getString(cursorProd.getColumnIndex("PREVCODFAB")).equalsIgnoreCase("SIM")) {
                // When PREVCODFAB is "SIM" in any letter case, the manufacturer code is shown;
                // e.g. "sim" with CODIGOFABRICANTE "A12" and NOMEPROD "Cabo" gives "Produto: A12 -
                // Cabo". Any other value falls back to PROD_ID.
                lblProduto.setText("Produto: " + (cursorProd.getString(cursorProd.getColumnIndex("CODIGOFABRICANTE")) + " - " + cursorProd.getString(cursorProd.getColumnIndex("NOMEPROD"))));
            } else {
                lblProduto.setText("Produto: " + (cursorProd.getString(cursorProd.getColumnIndex("PROD_ID")) + " - " + cursorProd.getString(cursorProd.getColumnIndex("NOMEPROD"))));
            }
            lbllocal.setText("Local: " + cursorProd.getString(cursorProd.getColumnIndex("LOCAL")));
            lblCor.setText("Cor: " + cursorProd.getString(cursorProd.getColumnIndex("COR")));
            lblUnidade.setText(cursorProd.getString(cursorProd.getColumnIndex("UNIDADE")));
            // Quantity, separated amount and stock are all formatted by cursorDoubleString from
            // their named columns with the same true flag.
            lblQuantidade.setText("QTD.:" + BibGeral.cursorDoubleString(cursorProd, "QUANTIDADE", true));
            lblSeparado.setText("Separado:" + BibGeral.cursorDoubleString(cursorProd, "SEPARADO", true));
            // SEPARANDO works as a flag: 0 hides the marker and removes its space, any other value
            // shows it.
            if (cursorProd.getInt(cursorProd.getColumnIndex("SEPARANDO")) == 0) {
                lblSeparando.setVisibility(View.GONE);
            } else {
                lblSeparando.setVisibility(View.VISIBLE);
            }
            // The preference is read on every bind with default 0, so stock stays hidden until
            // MOSTRAR_ITEM_ESTOQUE is set above zero.
            int nMostrarEstoque = BibGeral.prefsLer(view.getContext(), "MOSTRAR_ITEM_ESTOQUE", 0);
            if (nMostrarEstoque > 0) {
                lblEstoque.setVisibility(View.VISIBLE);
                lblEstoque.setText("Estoque:" + BibGeral.cursorDoubleString(cursorProd, "ESTOQUE", true));
            } else {
                lblEstoque.setVisibility(View.GONE);
            }
            //se tiver observacao coloca a mensagem
            int nMostrarObs = BibGeral.prefsLer(view.getContext(), "MOSTRAR_ITEM_OBSERVACAO", 0);
            String cObservacao = cursorProd.getString(cursorProd.getColumnIndex("OBSPEDVENDAITEM"));
            // Both conditions must hold: a blank or whitespace-only observation stays hidden even
            // when MOSTRAR_ITEM_OBSERVACAO is enabled.
            if (cObservacao.trim().length() > 0 && nMostrarObs > 0) {
                lblObservacao.setVisibility(View.VISIBLE);
                lblObservacao.setText("Obs: " + cObservacao);
            } else {
                lblObservacao.setVisibility(View.GONE);
            }
            //precionar na linha OBSERVACAO
            view.setOnLongClickListener(new View.OnLongClickListener() {
                // Listeners are set again on every bind because recycled views keep the previous
                // row's listeners; they read the id from the view's tag at click time, not from
                // the cursor, whose position will have moved by then.
                @Override
                public boolean onLongClick(View v) {
                    boolean lRet = true;
                    try {
                        // The cast needs the row to live inside a SeparacaoLista; any other host
                        // throws, which the catch turns into an error message and a false return,
                        // so the long press is not reported as handled.
                        SeparacaoLista separacaoLista = (SeparacaoLista) v.getContext();
                        //chamar janela detalhes, passando id
                        Intent itemIntent = new Intent(separacaoLista, SeparacaoItemTelaObs.class);
                        itemIntent.putExtra("ALMOXSEPARAITE_ID", (Integer) v.getTag());
                        // ZerarStatus runs on the list screen before the next screen starts; both
                        // the long press and the tap start their screen with request code 0.
                        separacaoLista.ZerarStatus();
                        separacaoLista.startActivityForResult(itemIntent, 0);
                    } catch (Exception e) {
                        lRet = false;
                        Mensagem.erro(v.getContext(), "Erro Produto listLongClick().\n " + e.getMessage());
                    }
                    return lRet;
                }
            });
            //precionar na linha ITEM
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SeparacaoLista separacaoLista = (SeparacaoLista) v.getContext();
                        //chamar janela detalhes, passando id
                        Intent itemIntent = new Intent(separacaoLista, SeparacaoItemTela.class);
                        itemIntent.putExtra("ALMOXSEPARAITE_ID", (Integer) v.getTag());
                        // A tap always sends ABREPORBARRAS as 0 alongside the item id.
                        itemIntent.putExtra("ABREPORBARRAS", 0);
                        separacaoLista.ZerarStatus();
                        separacaoLista.startActivityForResult(itemIntent, 0);
                    } catch (Exception e) {
                        Mensagem.erro(v.getContext(), "Erro Produto listClick().\n " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Mensagem.erro(view.getContext(), "Erro bindView().\n " + e.getMessage());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The superclass creates or reuses the row and binds it, so the colour set here overrides
        // any background from the layout.
        View view = super.getView(position, convertView, parent);
        // Odd positions get black and even ones dark gray; e.g. rows 0, 1, 2, 3 come out dark
        // gray, black, dark gray, black.
        if (position % 2 != 0 && position != 0) {
            view.setBackgroundColor(Color.BLACK);
        } else {
            view.setBackgroundColor(Color.DKGRAY);
        }
        return view;
    }
}

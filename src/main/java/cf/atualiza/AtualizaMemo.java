package cf.atualiza;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import cf.bib.BibGeral;
import cf.separador.R;

/**
 * Screen that runs one background update and shows its progress as text in memoLog; the screen is
 * kept on while it is in front.
 */
public class AtualizaMemo extends AppCompatActivity {

	private boolean atuSeparadores;
	private boolean atuConfiguracao;
	private boolean atuProximoPedido;
	private boolean atuDevolverPedido;
	private boolean atuEnviarPedido;
	private boolean atuArea;
	private boolean atuSupervisores;
	private int almoxAreaId;
	private int supervisorId;
	
	private EditText memoLog;
	
	private PowerManager.WakeLock wl;
	
	private AtualizaThread thread = null;

	/** Metodo chamado na criacao da tela */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.atualizatelamemo);

		// cria campo que exibira o log da atualizacao
		memoLog = findViewById(R.id.atualizaMemo_memoLog);
		// aplica tamanho da fonte
		float nTamanhoFonte = BibGeral.tamanhoFontePx(this);
		if (nTamanhoFonte > 0) {
			memoLog.setTextSize(nTamanhoFonte);
		}

		// obtem valores passados
		Bundle parametros = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so any flag not passed stays off and any id
		// not passed is 0.
		if ( parametros != null ){
			// determina se devera atualizar lista de separadores
			atuSeparadores = ( parametros.getInt("SEPARADOR") == 1 );
			// determina se devera consultar o proximo pedido que o separador ira atender
			atuProximoPedido = ( parametros.getInt("PROXIMOPEDIDO") == 1 );
            // determina se ira devolver um pedido
            atuDevolverPedido    = ( parametros.getInt("DEVOLVER") == 1 );
            // determina se ira enviar um pedido
            atuEnviarPedido = ( parametros.getInt("ENVIAR") == 1 );
			// determina se devera atualizar area de almoxarifado
			atuArea = ( parametros.getInt("LISTAAREA") == 1 );
			// identifica id da area de almoxarifado
			almoxAreaId = parametros.getInt("AREA");
			// identifica id do supervisor
			supervisorId = parametros.getInt("SUPERVISOR");
			// determina se devera atualizar lista de supervisores
			atuSupervisores = ( parametros.getInt("LISTASUPERVISORES") == 1 );
			// determina se devera atualizar configuracao do servidor wms
			atuConfiguracao = ( parametros.getInt("CONFIGURACAOWMS") == 1 );
		}
		else {
			// Without extras the thread still starts, with every flag off.
			atuSeparadores = false;
			atuProximoPedido = false;
            atuDevolverPedido = false;
            atuEnviarPedido = false;
			atuArea = false;
			almoxAreaId = 0;
			supervisorId = 0;
			atuSupervisores = false;
			atuConfiguracao = false;
		}

		// cria identificador ligado ao apagador de tela
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness; it is held only between onResume
        // and onPause.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        
        // A failure while starting the thread is written to the memo rather than closing the
        // screen.
        try {
        	// limpa campo que exibira o log da atualizacao
	        memoLog.setText("");
			// instancia thread que ira atualizar os dados
			thread = new AtualizaThread();
			thread.setAtuSeparadores( atuSeparadores );
			thread.setAtuProximoPedido( atuProximoPedido );
            thread.setAtuEnviarPedido( atuEnviarPedido );
            thread.setAtuDevolverPedido( atuDevolverPedido );
			thread.setAtuArea( atuArea );
			thread.setAlmoxAreaId(almoxAreaId);
			thread.setSupervisorId(supervisorId);
			thread.setAtuSupervisores( atuSupervisores);
			thread.setAtuConfiguracao( atuConfiguracao );
			thread.setMemoLog(memoLog);
			thread.setContext(this);
			thread.execute("");
        }
	    catch (Exception e) {
	    	logar("Erro !!!\n" + e.getMessage());
	    }
    }

   /*
	* Metodo que escreve linha de log em memo
	* Parametros: {String} linha que devera ser escrita
	* Retorno   : boolean
	*/
	public boolean logar(String cLinha){
		boolean lRet = true;

		try {
			// An empty line is skipped and still returns true; any exception makes the method
			// return false.
			if ( (cLinha.length() > 0) && !memoLog.equals(null) ) {
				// The newline goes only between lines, so the first line has no blank line above
				// it.
				if ( memoLog.getText().length() > 0 ) {
					memoLog.setText( memoLog.getText() + "\n" + cLinha);
				}
				else {
					memoLog.setText(memoLog.getText() + cLinha);
				}
				// Places the cursor two characters before the end; an exception here also yields
				// false.
				memoLog.setSelection(memoLog.getText().toString().length()-2);
			}
		}
		catch (Exception e) { lRet = false; }

		return lRet;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }
	
	/**
	 * Metodo que cancela a thread criada para atualizar o banco local 
	 */
	@Override
	public void onStop(){
		// Exceptions are swallowed so super.onStop always runs.
		try {
			if ( thread != null ) {
				thread.cancel(true);
				thread.cancelar();
			}
		}
		catch (Exception e){}
		
		super.onStop();
	}

}

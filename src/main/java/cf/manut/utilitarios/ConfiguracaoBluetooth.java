/*
 * Lets the user choose the printer from the Bluetooth devices already paired with the phone.
 * Choosing a row returns the device name and MAC address to the caller with result code
 * result_bluetooth_OK, then closes. On Android 12 and later, the list is filled only after the
 * BLUETOOTH_CONNECT permission is granted. The grant is handled in onRequestPermissionsResult,
 * which calls the same listarDispositivos. The device list and the displayed names are built in
 * the same order, so a row position picks its device.
 */
package cf.manut.utilitarios;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cf.bib.BibGeral;
import cf.bib.Mensagem;
import cf.separador.R;

import java.util.ArrayList;

//TELA PARA ESCOLHER A IMPRESSORA ENTRE OS DISPOSITIVOS BLUETOOTH PAREADOS
public class ConfiguracaoBluetooth extends AppCompatActivity {

    private ListView listaDispositivos;
    /**
     * Filled in step with the names shown in the list, so index i is the device of row i. It is
     * cleared at the start of every listing.
     */
    private final ArrayList<BluetoothDevice> dispositivos = new ArrayList<BluetoothDevice>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.configuracaobluetooth);
            listaDispositivos = (ListView) findViewById(R.id.configuracaoBluetooth_lista);
            listaDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Retorna o nome e o endereco MAC para a tela de configuracao
                    Intent resultIntent = new Intent();
                    // position indexes dispositivos directly. This relies on listarDispositivos
                    // having added devices and names in the same order.
                    resultIntent.putExtra(BibGeral.result_bluetooth_Nome_Variavel, dispositivos.get(position).getName());
                    resultIntent.putExtra(BibGeral.result_bluetooth_Chave_Variavel, dispositivos.get(position).getAddress());
                    // The result is set before finish so that the calling screen receives both the
                    // code and the extras.
                    setResult(BibGeral.result_bluetooth_OK, resultIntent);
                    finish();
                }
            });
            // A partir do Android 12 a lista de pareados exige a permissao BLUETOOTH_CONNECT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is listed yet. The list stays empty until the answer reaches
                // onRequestPermissionsResult with this same request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BibGeral.request_bluetoothPermissao);
            } else {
                listarDispositivos();
            }
        } catch (Exception e) {
            Mensagem.erro(this, "Erro ao carregar impressoras.\n " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. An empty grantResults, which Android gives when the
        // request is interrupted, is treated as denied.
        if (requestCode == BibGeral.request_bluetoothPermissao) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listarDispositivos();
            } else {
                Mensagem.erro(this, "PERMISSAO NEGADA!!\nPor favor verifique as permissoes de Bluetooth na configuracao do celular");
            }
        }
    }

    private void listarDispositivos() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            ArrayList<String> nomes = new ArrayList<String>();
            dispositivos.clear();
            // A null default adapter means the device has no Bluetooth. The list is still set
            // below, empty.
            if (bluetoothAdapter == null) {
                Mensagem.erro(this, "Bluetooth nao disponivel neste aparelho.");
            } else {
                for (BluetoothDevice dispositivo : bluetoothAdapter.getBondedDevices()) {
                    dispositivos.add(dispositivo);
                    // Each row shows the name above the address. Concatenation turns a null name
                    // into the text "null".
                    nomes.add(dispositivo.getName() + "\n" + dispositivo.getAddress());
                }
            }
            // This runs in both branches, so every call replaces the list. For example, it is
            // emptied when Bluetooth is missing.
            listaDispositivos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nomes));
        } catch (Exception e) {
            Mensagem.erro(this, "Erro ao listar impressoras.\n " + e.getMessage());
        }
    }
}

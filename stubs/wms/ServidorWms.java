/*
 * STAND-IN for the WMS server that the app talks to over TCP (the real server cannot be had here).
 * It speaks the app's line protocol (see AtualizaThread) and does the work on plain data files kept
 * in a data folder:
 *   separadores.txt, areas.txt, supervisores.txt, configuracao.txt  one record a line, as the app reads them
 *   pedidos/<cabId>.txt     a waiting order: its AC line, its AI lines and its AB lines
 *   separando/<cabId>.txt   an order handed out to a separator
 *   enviados/<cabId>.txt    what the app sent back for that order
 * Start: java stubs/wms/ServidorWms.java <port> <data folder>   (e.g. 15420 stubs/wms/dados)
 */
package wms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServidorWms {

    private static final String SEPARADOR = "_.._";

    private final ServerSocket servidor;
    private final Path pasta;

    public ServidorWms(int porta, Path pasta) throws IOException {
        this.servidor = new ServerSocket(porta);
        this.pasta = pasta;
        for (String sub : new String[]{"pedidos", "separando", "enviados"}) {
            Files.createDirectories(pasta.resolve(sub));
        }
    }

    public static void main(String[] args) throws IOException {
        ServidorWms wms = new ServidorWms(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("WMS stand-in on port " + wms.getPorta() + ", data in " + args[1]);
        wms.atender();
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    /** Serves the connections in a background thread, one at a time. */
    public ServidorWms iniciar() {
        Thread thread = new Thread(this::atender, "wms");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void parar() throws IOException {
        servidor.close();
    }

    private void atender() {
        while (!servidor.isClosed()) {
            try (Socket socket = servidor.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = socket.getOutputStream();
                String resposta = comando(in.readLine(), in, out);
                if (resposta != null) {
                    out.write((resposta + "\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                out.flush();
            } catch (IOException e) {
                if (!servidor.isClosed()) {
                    System.err.println("WMS: " + e);
                }
            }
        }
    }

    private String comando(String comando, BufferedReader in, OutputStream out) throws IOException {
        switch (String.valueOf(comando).trim()) {
            case "LISTASEPARADORES":
                in.readLine();
                return lista(linhas(pasta.resolve("separadores.txt")), in, out);
            case "LISTAALMOXAREAS":
                return lista(linhas(pasta.resolve("areas.txt")), in, out);
            case "LISTASUPERVISORES":
                return lista(linhas(pasta.resolve("supervisores.txt")), in, out);
            case "CONFIGURACAOWMS":
                return lista(linhas(pasta.resolve("configuracao.txt")), in, out);
            case "PROXIMOPEDIDOSEPARADOR":
                return proximoPedido(in.readLine().split(";"), in, out);
            case "DEVOLVERPEDIDO":
                return devolver(in.readLine().trim().split(";")[0]);
            case "ENVIARSEPARADO":
                return receber(in.readLine().trim(), in);
            default:
                return "ERRO";
        }
    }

    private String lista(List<String> registros, BufferedReader in, OutputStream out) throws IOException {
        if (registros.isEmpty()) {
            return "LISTA_VAZIA";
        }
        System.out.println("WMS: app answered " + registros(registros, in, out));
        return null;
    }

    /** Sends records between a status line and FIM_DE_REGISTRO; returns the app's answer. */
    private String registros(List<String> registros, BufferedReader in, OutputStream out) throws IOException {
        StringBuilder texto = new StringBuilder("REGISTROS " + registros.size() + "\n");
        for (String registro : registros) {
            texto.append(registro).append(SEPARADOR).append("\n");
        }
        out.write((texto + "FIM_DE_REGISTRO\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return in.readLine();
    }

    /** Hands out the waiting order of the area with the lowest PRIORIDADE (then lowest id), in the separator's name. */
    private String proximoPedido(String[] pedido, BufferedReader in, OutputStream out) throws IOException {
        String separadorId = pedido[0].trim();
        String areaId = pedido[1].trim();
        Path escolhido = null;
        long menor = Long.MAX_VALUE;
        for (Path arquivo : arquivos("pedidos")) {
            String[] ac = linhas(arquivo).get(0).split(";");
            long ordem = Long.parseLong(ac[6].trim()) * 1000000000L + Long.parseLong(ac[1].trim());
            if (ac[4].trim().equals(areaId) && ordem < menor) {
                menor = ordem;
                escolhido = arquivo;
            }
        }
        if (escolhido == null) {
            return "SEM_PEDIDO";
        }
        String nome = "";
        for (String separador : linhas(pasta.resolve("separadores.txt"))) {
            String[] campos = separador.split(";");
            if (campos[0].trim().equals(separadorId)) {
                nome = campos[1].trim();
            }
        }
        List<String> registros = linhas(escolhido);
        String[] ac = registros.get(0).split(";", -1);
        ac[2] = separadorId;
        ac[3] = nome;
        registros.set(0, String.join(";", ac));
        if ("REGISTRO_TRANSFERIDO".equals(registros(registros, in, out))) {
            Files.move(escolhido, pasta.resolve("separando").resolve(escolhido.getFileName()));
        }
        return null;
    }

    private String devolver(String cabId) throws IOException {
        Path separando = pasta.resolve("separando").resolve(cabId + ".txt");
        if (!Files.exists(separando)) {
            return "ERRO";
        }
        Files.move(separando, pasta.resolve("pedidos").resolve(cabId + ".txt"));
        return "PEDIDO_DEVOLVIDO";
    }

    /** Keeps the lines sent for an order that is out, once the total after FIM_DE_ARQUIVO matches them. */
    private String receber(String cabId, BufferedReader in) throws IOException {
        List<String> recebidas = new ArrayList<String>();
        int total = 0;
        String linha = in.readLine();
        while (!linha.equals("FIM_DE_ARQUIVO") && !linha.equals("ERRO")) {
            recebidas.add(linha);
            total += linha.length();
            linha = in.readLine();
        }
        boolean completo = linha.equals("FIM_DE_ARQUIVO") && Integer.parseInt(in.readLine().trim()) == total;
        Path separando = pasta.resolve("separando").resolve(cabId + ".txt");
        if (!Files.exists(separando)) {
            return "ERRO_PEDIDO_NAO_ESTA_EM_SEPARACAO";
        }
        if (!completo) {
            return "ERRO_ARQUIVO_INCOMPLETO";
        }
        Files.write(pasta.resolve("enviados").resolve(cabId + ".txt"), recebidas, StandardCharsets.ISO_8859_1);
        Files.delete(separando);
        return "ARQUIVO_TRANSFERIDO_COM_SUCESSO";
    }

    private List<Path> arquivos(String sub) throws IOException {
        try (Stream<Path> lista = Files.list(pasta.resolve(sub))) {
            return lista.collect(Collectors.toList());
        }
    }

    private static List<String> linhas(Path arquivo) throws IOException {
        if (!Files.exists(arquivo)) {
            return new ArrayList<String>();
        }
        return Files.readAllLines(arquivo, StandardCharsets.ISO_8859_1).stream()
                .map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
    }
}

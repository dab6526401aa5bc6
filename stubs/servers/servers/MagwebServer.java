/*
 * Stand-in for magweb, the publisher's XML-RPC server (Apache xmlrpc-server): subscriber login with
 * session keys it makes itself, subscription validation, logout and the list of a title's editions,
 * from the users and editions kept in magweb.json beside it.
 */
package servers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MagwebServer {
    static final File DADOS = new File("stubs/servers/servers/magweb.json").getAbsoluteFile();
    static final Map<String, String> sessoes = new ConcurrentHashMap<String, String>();
    private final WebServer server;

    public MagwebServer(int port) throws Exception {
        server = new WebServer(port);
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler("magweb", Magweb.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
    }

    public void stop() { server.shutdown(); }

    static JSONObject dados() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DADOS.toPath()), "UTF-8"));
    }

    static JSONObject usuario(String login) throws Exception {
        JSONArray usuarios = dados().getJSONArray("usuarios");
        for (int i = 0; i < usuarios.length(); i++)
            if (usuarios.getJSONObject(i).getString("login").equals(login)) return usuarios.getJSONObject(i);
        return null;
    }

    static Object[] lista(JSONArray arr) throws Exception {
        Object[] r = new Object[arr.length()];
        for (int i = 0; i < arr.length(); i++) r[i] = arr.get(i);
        return r;
    }

    /** The XML-RPC handler "magweb". */
    public static class Magweb {
        public Map<String, Object> authenticate2(String login, String senha, int titulo) throws Exception {
            Map<String, Object> r = new HashMap<String, Object>();
            JSONObject u = usuario(login);
            if (u == null || !u.getString("senha").equals(senha)) {
                r.put("sucesso", false);
                r.put("erro", u == null ? "usuario" : "senha");
                r.put("descricao_erro", u == null ? "usuario nao encontrado" : "senha incorreta");
                return r;
            }
            String chave = UUID.randomUUID().toString();
            sessoes.put(chave, login);
            r.put("sucesso", true);
            r.put("chave", chave);
            r.put("nome", u.getString("nome"));
            r.put("acesso_restrito", u.getBoolean("acesso_restrito"));
            r.put("tipo", lista(u.getJSONArray("tipo")));
            return r;
        }

        public Map<String, Object> validate_subscription2(String chave, int titulo) throws Exception {
            Map<String, Object> r = new HashMap<String, Object>();
            String login = sessoes.get(chave);
            r.put("sessao_expirada", login == null);
            r.put("edicoes", login == null ? new Object[0] : lista(usuario(login).getJSONArray("edicoes_avulsas")));
            return r;
        }

        public boolean logout(String chave) {
            return sessoes.remove(chave) != null;
        }

        public Object[] lista_edicoes_titulo(int titulo) throws Exception {
            JSONObject edicoes = dados().getJSONObject("edicoes_titulo");
            return edicoes.has(String.valueOf(titulo)) ? lista(edicoes.getJSONArray(String.valueOf(titulo))) : new Object[0];
        }
    }
}

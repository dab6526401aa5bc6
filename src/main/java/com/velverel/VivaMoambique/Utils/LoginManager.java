/*
 * Keeps the current user's login session in a lazily created singleton. It talks to an XML-RPC
 * server and stores the serialized Usuario in the private "sessoes_usuarios" preferences, so init
 * must run before any call that touches them. login authenticates and then validates the
 * subscription. restaurar_sessao reloads a saved user and validates its session key the same way,
 * and logout ends the session both remotely and locally. login returns a string resource id for
 * the message to show the user.
 */
package com.velverel.VivaMoambique.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Usuario;
import com.velverel.VivaMoambique.R;

import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class LoginManager {

    private static SharedPreferences settings_sessao;
    private static LoginManager instance = null;
    private Usuario usuario;
    /**
     * Each instance gets its own client for the RPC URL. Because getInstance keeps a single
     * instance, all calls share this client.
     */
    private XMLRPCClient client = new XMLRPCClient(Constants.getRpcURL());

    public static void init(Context context) {
        settings_sessao = context.getSharedPreferences("sessoes_usuarios",
                Context.MODE_PRIVATE);
    }

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();

        return instance;
    }

    private LoginManager() {

    }

    public boolean temAcessoRestrito() {
        if(usuario == null)
            return false;
        return usuario.isRestrito();
    }

    // este metodo deve ser chamado sempre que uma interface tiver de
    // exigir um login

    public boolean logado()
    {
        boolean _logado = false;
        if(usuario!=null)
        {
            if(usuario.isLogado())
            {
                _logado=true;
            }
        }


        return _logado;
    }

    // Retornar a mensagem de erro que deve ser passada para o usuário.
    @SuppressWarnings("unchecked")
    public int login(Usuario pUsuario) {

        // The user is kept even when authentication fails, so temAcessoRestrito and logado go on
        // reading its flags afterwards.
        usuario = pUsuario;
        Map<String, Object> response = null;
        try
        {
            response = (Map<String, Object>) this.client.call(
                    "magweb.authenticate2", this.usuario.getLogin(),
                    this.usuario.getSenha(), Constants.getTitleID());
        } catch (XMLRPCException e)
        {
            LogTab.e(Constants.getLoggerName(), "", e);
        }

        if (response != null)
        {
            LogTab.d(Constants.getLoggerName(), response.keySet().toString());
            if(response.containsKey("descricao_erro"))
                LogTab.e(Constants.getLoggerName(), "Erro login velverel" + (String) response.get("descricao_erro"));
            if ((Boolean) response.get("sucesso"))
            {
                usuario.setChaveSessao((String) response.get("chave"));
                usuario.setNome((String) response.get("nome"));
                usuario.setRestrito((Boolean) response.get("acesso_restrito"));

                Object[] tipos = (Object[]) response.get("tipo");
                for (Object tipo : tipos) {
                    usuario.getTipos().add((String) tipo);
                }

                // Once the subscription is valid, the password is blanked and the user is saved,
                // so the stored string keeps the session key but no password. An invalid
                // subscription returns erro_assinatura instead.
                if (validarSubscricao()) {
                    usuario.setSenha("");
                    save_key();
                    return R.string.login_sucesso;
                }
                else return R.string.erro_assinatura;

            } else {
                // Only the error values "usuario" and "senha" have their own messages; any other
                // value falls through to the generic one.
                String erro = (String) response.get("erro");
                if (erro.equals("usuario")) {
                    return R.string.erro_usuario;
                } else if (erro.equals("senha")) {
                    return R.string.erro_senha;
                }
            }
        }

        // Also returned when the call threw and response stayed null.
        return R.string.erro_login_generico;
    }


    // retorna se restaurou a sessao (re-validando uma chave de sessao para saber
    //                                se assinatura ainda eh valida)
    public boolean restaurar_sessao() {
        boolean restaurou = false;
        // Nothing can be restored before login has saved a user. A stored user without a session
        // key is not revalidated, and the method returns false.
        String serialized_usuario= settings_sessao.getString("usuario", null);
        if(serialized_usuario!=null)
        {
            usuario = Usuario.newFromSerialized(serialized_usuario);
            if(usuario!=null)
            {
                if(usuario.getChaveSessao()!=null)
                {
                    restaurou = validarSubscricao();
                }
            }
        }

        return restaurou;
    }

    public void logout() {

        try
        {
            // A failed remote logout is only logged; the local session is cleared either way.
            client.call("magweb.logout",this.usuario.getChaveSessao());
        } catch (Exception e) {
            LogTab.e(Constants.getLoggerName(), "", e);
        }

        remove_sessao();
        usuario = null;
    }

    private void remove_sessao()
    {
        SharedPreferences.Editor editor = settings_sessao.edit();
        editor.remove("sessao");
        editor.remove("usuario");
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    private boolean validarSubscricao() {


        boolean result = true;
        Map<String, Object> response = null;
        try
        {
            response = (Map<String, Object>) this.client.call(
                    "magweb.validate_subscription2", this.usuario.getChaveSessao(),Constants.getTitleID());
            // result first holds the server's sessao_expirada flag. If it is true, the session is
            // removed and false is returned; if it is false, the user is saved and marked logged
            // in, and true is returned.
            result  = (Boolean)response.get("sessao_expirada");

            // The single-edition ids are rebuilt on every validation, with duplicates skipped. A
            // parse failure here is logged and does not change the result.
            usuario.getEdicoesAvulsas().clear();
            try {
                Object[] edicoes = (Object[]) response.get("edicoes");
                for (Object o : edicoes) {
                    if (!usuario.getEdicoesAvulsas().contains(o)) {
                        usuario.getEdicoesAvulsas().add((Integer) o);
                    }
                }
            } catch (Exception e) {
                LogTab.e(Constants.getLoggerName(), "Erro ao pegar edicoes avulsas");
            }
            if(result)
            {
                remove_sessao();
                usuario.setLogado(false);
                result = false;
            }
            else
            {
                save_key();
                usuario.setLogado(true);
                result = true;
            }

        } catch (Exception e) {
            // Any failure marks the user logged out and returns false but leaves the stored
            // preferences as they were. This includes a network error, or a missing
            // sessao_expirada key, whose null cannot unbox.
            LogTab.e(Constants.getLoggerName(), "", e);
            usuario.setLogado(false);
            result = false;
        }
        return result;
    }

    private void save_key()
    {
        SharedPreferences.Editor editor = settings_sessao.edit();
        editor.putString("usuario", usuario.getSerializedString());
        editor.commit();

    }


    /**
     * With single-edition ids 10 and 12, an Edicao whose id is 12 gives true. No user, or an empty
     * list, gives false.
     */
    public boolean isEdicaoAvulsaFree(Edicao e) {
        boolean result = false;
        if (usuario != null && !(usuario.getEdicoesAvulsas() == null) && !usuario.getEdicoesAvulsas().isEmpty()) {
            result = usuario.getEdicoesAvulsas().contains(e.getId());
        }

        return result;
    }

}

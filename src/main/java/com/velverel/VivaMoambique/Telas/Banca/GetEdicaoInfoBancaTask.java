/*
 * Loads an edition's page data off the UI thread, then on the UI thread shows an error dialog or
 * refreshes the adapter and starts the download. The fields keep the params for onPostExecute.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;

class GetEdicaoInfoBancaTask extends AsyncTask<GetInfoEdicaoBancaParams, Void, Void> {
    Edicao e;
    Context ctx;
    EdicoesAdapter a;
    boolean skewed_error = false;
    boolean other_error = false;
    
    @Override
	protected Void doInBackground(GetInfoEdicaoBancaParams...params) {
		e = params[0].e;
		ctx = params[0].ctx;
		a = params[0].a;
		
		try {
			PaginasManager.getInstance(e, false); 
		} catch (AmazonClientException ex) {
			LogTab.e(Constants.getLoggerName(), "", ex);

			
			// This flag only changes which dialog is built; other_error, set on any client
			// failure, selects the error path.
			skewed_error = MiscUtils.exceptionIsDateProblema(ex);
			other_error = true; 
		}

		
		return null;
    }
	
    @Override
    protected void onPostExecute(Void result) {
		if (other_error) {
		    Dialog dialog = MiscUtils.internetErrorDialog(skewed_error, ctx);
		     dialog.show();
		} else {
			a.notifyDataSetChanged();	 
			a.baixarRevista(e);
		}
	} 
	
	
}

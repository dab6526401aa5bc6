/*
 * Bundles the edition, context and adapter into the single argument that GetEdicaoInfoBancaTask
 * expects.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.content.Context;

import com.velverel.VivaMoambique.Dados.Edicao;

class GetInfoEdicaoBancaParams {
	public GetInfoEdicaoBancaParams(Edicao e, Context ctx, EdicoesAdapter a) {
		this.e = e;
		this.ctx = ctx;
		this.a = a;
	}
    public Edicao e;
    public Context ctx;
    public EdicoesAdapter a;
}

/*
 * Receives the Amazon in-app purchasing callbacks for the given BancaActivity and turns them into
 * PublicacaoManager state and screen updates. A successful user-id response sets the screen's
 * current user. Item data for the subscription SKU marks that the Amazon subscription exists and
 * stores its localized price. A fresh purchase and each receipt from a purchase-updates query both
 * go through comprado, which marks a matching edition as bought or, for the subscription SKU,
 * marks the subscription as already signed.
 */
package amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.LogTab;

/**
 * Observer das compras da Amazon: usuario, dados da assinatura e compras de edicoes e da assinatura
 */
public class InAppObserver extends BasePurchasingObserver {

	private BancaActivity banca;

	public InAppObserver(BancaActivity banca) {
		super(banca);
		this.banca = banca;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			banca.setCurrentUser(response.getUserId());
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		PublicacaoManager publicacao = PublicacaoManager.getInstance(true);
		for (Item item : response.getItemData().values()) {
			if (item.getSku().equals(publicacao.getSubscriptionName())) {
				PublicacaoManager.setHasIDamazonIAP(true);
				publicacao.setValorSubscriptionLocale(item.getPrice());
			}
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		if (response.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			LogTab.w(Constants.getLoggerName(), "Compra Amazon nao concluida: " + response.getPurchaseRequestStatus());
			return;
		}
		// true flags a purchase made just now; receipts restored by a purchase-updates query pass
		// false instead.
		comprado(response.getReceipt(), true);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
			return;
		for (Receipt receipt : response.getReceipts())
			comprado(receipt, false);
	}

	private void comprado(Receipt receipt, boolean comprouagora) {
		PublicacaoManager publicacao = PublicacaoManager.getInstance(true);
		// Edition SKUs are checked first, and only a SKU with no matching edition is compared with
		// getSubId. A receipt matching neither changes nothing.
		Edicao e = publicacao.findEdicao(receipt.getSku());
		if (e != null) {
			banca.updateEdComprada(e, comprouagora);
		} else if (receipt.getSku().equals(publicacao.getSubId())) {
			publicacao.setJaAssinadoSubscription(true);
			banca.update();
		}
	}
}

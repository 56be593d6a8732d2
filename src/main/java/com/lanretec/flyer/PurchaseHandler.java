package com.lanretec.flyer;

import com.lanretec.framework.os.impl.Log;
import com.lanretec.framework.util.Base64;
import com.lanretec.framework.util.QueryParams;
import com.lanretec.framework.util.StringUtil;

class PurchaseHandler implements ResultCallback {
	final PaymentRunnable owner;
	
	PurchaseHandler(PaymentRunnable owner) {
		this.owner=owner;
	}
	
	@Override
	public void onResult(int result) {
		owner.owner.app.dismissWait();
		if(result==0) {
			final Flyer f=owner.owner.app.appModel.getFlyerById(owner.owner.payment.getFlyerId());
			if(!owner.owner.payment.matches(f)||f.isExpired()) {
				owner.owner.app.appModel.setActivePurchase(null);
				owner.owner.app.showQueryDialogWithValue("!TXT_PURCHASE_EXPIRED","!TXT_OK",null,null,null);
				return;
			}
			String cmd=owner.owner.app.appModel.getAppDetails().getPurchaseUrl(owner.option);
			QueryParams li=new QueryParams();
			li.put("type",f.getType());
			li.put("flyer_id",f.getId());
			li.put("pic",""+f.getPic());
			li.put("item_name",f.getItemName());
			li.put("currency_id",f.getCurrencyId());
			li.put("theme",f.getTheme());
			li.put("cust_id",owner.owner.app.appModel.getCustId());
			// The price sent is the payment amount plus the shipping price when a shipping item is
			// set; for example, amount 500 with shipping 100 gives price 600.
			long amount=owner.owner.payment.getAmount();
			String label=AppSell.describePromotion(owner.owner.payment);
			if(owner.item!=null) {
				amount+=owner.item.getPrice();
				li.put("shipping_price",owner.item.getPrice());
				li.put("shipping_desc",owner.item.getDesc());
				label+="\n"+owner.item.getDesc();
			}
			// The title joins the promotion text and the shipping description, with each newline
			// turned into ", ".
			li.put("title",StringUtil.replace(label,"\n",", "));
			li.put("price",amount);
			// The purchase options go as a single Base64 value instead of raw query text.
			li.put("purchase_options",new String(new Base64().encode(owner.params.toString().getBytes(), false)));
			// The first character of the encoded parameters is dropped, and the rest is joined to
			// the purchase URL with "&".
			String req=cmd+"&"+li.toString().substring(1);
			Log.getInstance().log("Performing purchase of {0} for {1}",new Object[] { f.getItemName(), owner.owner.app.formatAmount(f.getPrice()) });
			owner.owner.app.showWebDialog(req,"purchase://",new PaymentCallback(this));
		}
		else {
			owner.owner.app.appModel.setActivePurchase(null);
			owner.owner.app.showQueryDialogWithValue("!TXT_PURCHASE_ERROR","!TXT_OK",null,null,null);
		}
	}
}

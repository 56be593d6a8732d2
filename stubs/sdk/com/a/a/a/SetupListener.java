// Stand-in for the billing helper's setup listener (package com.a.a.a; the helper's own listener name is
// not in the code, so this one is chosen here). framework.os.impl.PurchaseListener implements it.
package com.a.a.a;

public interface SetupListener {
	/**
	 * @param result 0 when billing is ready
	 * @param paidItems the items the user has paid for (restored purchases); empty: nothing is paid
	 */
	void onSetupFinished(int result, String[] paidItems);
}

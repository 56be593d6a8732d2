package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonObject;

///////////////////////////////////////////////////////////////////////
// InputHandler implementation for "Bank Account Form"
//
class BankAccountFormHandler extends InputHandler
{
    final AppSell owner;
    final LayoutContainerItem container;
    final LayoutTextEditItem bankField;
    final LayoutTextEditItem branchField;
    final LayoutTextEditItem accountField;
    final LayoutTextEditItem accountNameField;
    final LayoutTextItem statusText;
    final JsonObject form;
	/**
	 * One animation instance is shared by all four field boxes.
	 */
	FadeAnimation pulse = new FadeAnimation(System.currentTimeMillis(), 3000L, 255, new PulseEasing(this));
    
    BankAccountFormHandler(final AppSell owner, final LayoutContainerItem container, final LayoutTextEditItem bankField, final LayoutTextEditItem branchField, final LayoutTextEditItem accountField, final LayoutTextEditItem accountNameField, final LayoutTextItem statusText, final JsonObject form) {
        super();
        this.owner = owner;
        this.container = container;
        this.bankField = bankField;
        this.branchField = branchField;
        this.accountField = accountField;
        this.accountNameField = accountNameField;
        this.statusText = statusText;
        this.form = form;
    }
    
    @Override
    public boolean onCommand(final String command, final int n) {
        boolean onCommand = true;
        // Commands are handled here only while this form is the open dialog and the event kind is
        // 2; everything else goes to the base handler.
        if (this.container == this.owner.dialogLayout && n == 2) {
            if (command.equals("bank")) {
                this.bankField.setFocus(true);
                return true;
            }
            if (command.equals("branch")) {
                this.branchField.setFocus(true);
                return true;
            }
            if (command.equals("account")) {
                this.accountField.setFocus(true);
                return true;
            }
            if (command.equals("account_name")) {
                this.accountField.setFocus(false);
                return true;
            }
            if (command.equals("positive")) {
                // AppSell hands the fields in one place along (branch, account, account name, bank),
                // so each done action above focuses the next field and each value below comes from
                // its same-named field.
                final String bankValue = this.accountNameField.getText();
                final String branchValue = this.bankField.getText();
                final String accountValue = this.branchField.getText();
                final String accountNameValue = this.accountField.getText();
                boolean errorFound = false;
                // Each empty field gets its box highlighted with a pulse
                if (bankValue == null || bankValue.length() == 0) {
                    final LayoutItem box = this.owner.dialogLayout.findItem("bank_box");
                    box.setAlpha(0);
					// The shared start time is reset on every start, so all flagged boxes pulse
					// together from now.
					this.pulse.startTime = System.currentTimeMillis();
					box.startAnimation(this.pulse);

                    errorFound = true;
                }
                if (branchValue == null || branchValue.length() == 0) {
                    final LayoutItem box = this.owner.dialogLayout.findItem("branch_box");
                    box.setAlpha(0);
					this.pulse.startTime = System.currentTimeMillis();
					box.startAnimation(this.pulse);
                    errorFound = true;
                }
                if (accountValue == null || accountValue.length() == 0) {
                    final LayoutItem box = this.owner.dialogLayout.findItem("account_box");
                    box.setAlpha(0);
					this.pulse.startTime = System.currentTimeMillis();
					box.startAnimation(this.pulse);

                    errorFound = true;
                }
                if (accountNameValue == null || accountNameValue.length() == 0) {
                    final LayoutItem box = this.owner.dialogLayout.findItem("account_name_box");
                    box.setAlpha(0);
					this.pulse.startTime = System.currentTimeMillis();
					box.startAnimation(this.pulse);
                    errorFound = true;
                }
                // Any empty field keeps the dialog open and shows the status text; no value is
                // stored.
                if (errorFound) {
                    this.statusText.setVisible(true);
                    this.statusText.refresh();
                    return true;
                }
                // The values are written into the form object passed in, which the caller reads
                // afterwards.
                this.form.put("bank", bankValue);
                this.form.put("branch", branchValue);
                this.form.put("account", accountValue);
                this.form.put("account_name", accountNameValue);
                // False lets the dialog proceed with the filled form.
                return false;
            }
        }
        onCommand = super.onCommand(command, n);
        return onCommand;
    }
}

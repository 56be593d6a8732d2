/*
 * Drives the bank account form dialog while its own container is the shown dialog and the command
 * type is 2. Each field's done command moves focus along bank, branch, account and account name,
 * and the last one drops focus. The positive command checks all four fields: each empty one makes
 * its box pulse and the status text appear. Only when none is empty are the four values copied
 * into the shared form object. Any other command or state goes to the base InputHandler.
 */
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
    final LayoutTextEditItem branchField;
    final LayoutTextEditItem accountField;
    final LayoutTextEditItem accountNameField;
    final LayoutTextEditItem bankField;
    final LayoutTextItem statusText;
    final JsonObject form;
	/**
	 * One FadeAnimation, lasting 3000 ms and eased by PulseEasing, is shared by every box; the
	 * start time given here is replaced before each use.
	 */
	FadeAnimation pulse = new FadeAnimation(System.currentTimeMillis(), 3000L, 255, new PulseEasing(this));
    
    BankAccountFormHandler(final AppSell owner, final LayoutContainerItem container, final LayoutTextEditItem branchField, final LayoutTextEditItem accountField, final LayoutTextEditItem accountNameField, final LayoutTextEditItem bankField, final LayoutTextItem statusText, final JsonObject form) {
        super();
        this.owner = owner;
        this.container = container;
        this.branchField = branchField;
        this.accountField = accountField;
        this.accountNameField = accountNameField;
        this.bankField = bankField;
        this.statusText = statusText;
        this.form = form;
    }
    
    @Override
    public boolean onCommand(final String command, final int type) {
        // Comparing the container with owner.dialogLayout keeps this handler inert while another
        // dialog is on screen.
        if (this.container == this.owner.dialogLayout && type == 2) {
            if (command.equals("bank")) {
                this.branchField.setFocus(true);
                return true;
            }
            if (command.equals("branch")) {
                this.accountField.setFocus(true);
                return true;
            }
            if (command.equals("account")) {
                this.accountNameField.setFocus(true);
                return true;
            }
            if (command.equals("account_name")) {
                // The last field has no successor, so it only gives up focus.
                this.accountNameField.setFocus(false);
                return true;
            }
            if (command.equals("positive")) {
                // Each done action above focuses the next field.
                final String bankValue = this.bankField.getText();
                final String branchValue = this.branchField.getText();
                final String accountValue = this.accountField.getText();
                final String accountNameValue = this.accountNameField.getText();
                // The flag is collected over all four checks instead of returning early, so one
                // press marks every empty field, not just the first.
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
                // A null text and an empty text both count as missing, here as in every check.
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
                // On any missing field the form object is left untouched and the command counts as
                // handled; for example, with only the branch empty, only branch_box pulses and
                // nothing is written.
                if (errorFound) {
                    this.statusText.setVisible(true);
                    this.statusText.refresh();
                    return true;
                }
                // Reached only when all four texts are non-empty; the form keys match the command
                // names used for focus above.
                this.form.put("bank", bankValue);
                this.form.put("branch", branchValue);
                this.form.put("account", accountValue);
                this.form.put("account_name", accountNameValue);
                // This is the only path in the handler that returns false; every other handled
                // command returns true.
                return false;
            }
        }
        return super.onCommand(command, type);
    }
}

package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.FadeAnimation;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutItem;
import com.lanretec.framework.ui.layout.LayoutRollerItem;
import com.lanretec.framework.ui.layout.LayoutTextEditItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.JsonObject;

import java.util.Hashtable;

/**
 * The address form: the country button opens a roller of the known countries, and the positive
 * button checks the required fields. When they are filled the values are written into the
 * addresses object and the command is left to the dialog's listener, which goes on with them.
 */
class AddressDialogHandler extends InputHandler {

	final AppSell screen;
	final LayoutRollerItem roller;
	final LayoutContainerItem layers;
	final LayoutContainerItem panel;
	final LayoutTextItem errorLabel;
	final Hashtable itemIndices;
	final boolean noEdit;
	final String[] addressItems;
	final LayoutButtonItem countryBut;
	final LayoutContainerItem rollersContainer;
	final boolean[] requiredFields;
	final JsonObject addresses;
	/**
	 * One animation instance is shared by the boxes of all missing fields; the easing is the bank
	 * form's, which keeps no use of its form.
	 */
	FadeAnimation pulse = new FadeAnimation(System.currentTimeMillis(), 3000L, 255, new PulseEasing(null));

	AddressDialogHandler(AppSell screen, LayoutRollerItem roller, LayoutContainerItem layers, LayoutContainerItem panel, LayoutTextItem errorLabel, Hashtable itemIndices, boolean noEdit,
			String[] addressItems, LayoutButtonItem countryBut, LayoutContainerItem rollersContainer, boolean[] requiredFields, JsonObject addresses) {
		this.screen = screen;
		this.roller = roller;
		this.layers = layers;
		this.panel = panel;
		this.errorLabel = errorLabel;
		this.itemIndices = itemIndices;
		this.noEdit = noEdit;
		this.addressItems = addressItems;
		this.countryBut = countryBut;
		this.rollersContainer = rollersContainer;
		this.requiredFields = requiredFields;
		this.addresses = addresses;
	}

	@Override
	public boolean onCommand(String command, int type) {
		// This handler acts only while the address panel is the shown dialog; otherwise the
		// default handling applies.
		if (screen.dialogLayout != panel) {
			return super.onCommand(command, type);
		}

		String[] countries = screen.repository.getCountries();
		if (type == 2 && command.equals("country_but")) {
			if (!noEdit) {
				int index = screen.repository.getCountryIndex(countryBut.getText());
				roller.setOptions(countries);
				// A country not in the list, index below 0, selects the first option.
				roller.select(index >= 0 ? index : 0, false);
				layers.showLayer("rollerson", 250, null);
			}
			return true;
		} else if (type == 3 && command.equals("roller")) {
			// The selected index is read against a fresh getCountries list, so it must be the same
			// list the roller was filled with.
			countryBut.setText(countries[roller.getSelectedIndex()]);
			return true;
		} else if (type == 2 && command.equals("close_roller")) {
			layers.showLayer(null, 250, null);
			return true;
		} else if (type == 2 && command.equals("positive") && !noEdit) {
			boolean missing = false;
			for (int i = 0; i < addressItems.length; ++i) {
				String value = readValue(addressItems[i]);
				// requiredFields is indexed like addressItems, so it must be at least as long.
				if (requiredFields[i] && (value == null || value.length() == 0)) {
					LayoutItem box = panel.findItem(addressItems[i] + "_box");
					if (box != null) {
						// The box starts transparent and fades in from the start time, 3 s from
						// now; the animation is shared, so each missing box resets the common
						// start time.
						box.setAlpha(0);
						pulse.startTime = System.currentTimeMillis() + 3000L;
						box.startAnimation(pulse);
					}
					missing = true;
				}
			}

			// Every field is checked before returning, so all missing boxes pulse together.
			if (missing) {
				errorLabel.setVisible(true);
				errorLabel.refresh();
				return true;
			}

			// Values are written only when no required field is empty; a field without an edit
			// item is written as null.
			for (int i = 0; i < addressItems.length; ++i) {
				addresses.put(addressItems[i], readValue(addressItems[i]));
			}
			// Not consumed: the dialog's listener receives the positive action.
			return false;
		}

		return super.onCommand(command, type);
	}

	/**
	 * The text of a field; the country is the one shown on its button.
	 */
	private String readValue(String key) {
		if (key.equals("country")) {
			return countryBut.getText();
		}
		LayoutTextEditItem input = (LayoutTextEditItem)panel.findItem(key + "_text");
		return input != null ? input.getText() : null;
	}
}

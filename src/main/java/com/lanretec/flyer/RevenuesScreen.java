/*
 * Runs a revenues dialog with two tabs: purchases by month and transfers by year. loadPurchases
 * and loadTransfers either start a load or rebuild the row vectors and totals from a cached array.
 * On a miss, the load callback stores the array and calls them again. Arrow buttons step the
 * period; the year and month buttons open a shared roller whose handler edits the period and arms
 * rollerTimer. RollerDoneHandler then closes the roller and reloads the current tab. Tab changes
 * go through showTab, either directly or via refreshTimer after a release on the tab strip.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.ItemHandler;
import com.lanretec.framework.ui.layout.InputHandler;
import com.lanretec.framework.ui.layout.LayoutAnimationItem;
import com.lanretec.framework.ui.layout.LayoutButtonItem;
import com.lanretec.framework.ui.layout.LayoutContainerItem;
import com.lanretec.framework.ui.layout.LayoutListExItem;
import com.lanretec.framework.ui.layout.LayoutRollerItem;
import com.lanretec.framework.ui.layout.LayoutTextItem;
import com.lanretec.framework.util.DelayedCallback;
import com.lanretec.framework.util.JsonArray;
import com.lanretec.framework.util.JsonObject;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

class RevenuesScreen extends InputHandler {
	final AppSell app;
	
	/*
	 * Roller Stuff
	 */
	
	final Calendar calendar;
	/**
	 * One roller serves year, month and transfer year; each opening replaces its items, index and
	 * listener.
	 */
	final LayoutRollerItem roller;
	// Tab stuff
	final LayoutContainerItem tabStrip;
	final LayoutListExItem tabBar;
	final int TAB_PURCHASES = 0;
	final int TAB_TRANSFERS = 1;
	
	/*
	 * Purchases Stuff
	 */
	
	final LayoutListExItem purchasesList;
	final LayoutAnimationItem purchasesLoading;
	final LayoutTextItem purchasesTotal;
	/**
	 * Refilled with Purchase objects by loadPurchases on each cache hit.
	 */
	final Vector purchaseRows;
	// buttons to change the purchases
	final LayoutButtonItem yearButton;
	/**
	 * Label i names year firstYear + i, so purchaseYear - firstYear and transferYear - firstYear
	 * index it and must stay within its length.
	 */
	final String[] yearLabels;
	final int firstYear;
	int purchaseYear;
	final LayoutButtonItem monthButton;
	final String[] monthLabels;
	/**
	 * Zero-based month, 0 to 11, as Calendar.MONTH returns, used directly as an index into
	 * monthLabels.
	 */
	int purchaseMonth;
	
	/*
	 * Transfers Stuff
	 */

	final LayoutListExItem transfersList;
	final LayoutAnimationItem transfersLoading;
	final LayoutTextItem transfersTotal;
	/**
	 * Refilled with Transfer objects by loadTransfers on each cache hit.
	 */
	final Vector transferRows;
	// buttons to change the transfers
	final LayoutButtonItem transferYearButton;
	/**
	 * Stepped separately from purchaseYear, within the same range of years.
	 */
	int transferYear;
	
	/*
	 * Panel Stuff
	 */
	
	final LayoutContainerItem purchasesPanel;
	final LayoutContainerItem transfersPanel;
	final LayoutContainerItem rollerPanel;
	// loaded JsonArrays by cache key
	Hashtable cache;
	/**
	 * The tab shown; showTab ignores a request for this index.
	 */
	int currentTab;
	// a timer for the roller
	DelayedCallback rollerTimer;
	/**
	 * Fires TabChangeListener; scheduled on tab strip release and cancelled by showTab when a tab
	 * change takes effect.
	 */
	final DelayedCallback refreshTimer;
	final ItemHandler listener;
	final LayoutContainerItem ownerPanel;
	
	RevenuesScreen(AppSell app, Calendar calendar, LayoutRollerItem roller,
		LayoutContainerItem tabStrip, LayoutListExItem tabBar,
		LayoutListExItem purchasesList, LayoutAnimationItem purchasesLoading, LayoutTextItem purchasesTotal, Vector purchaseRows,
		LayoutListExItem transfersList, LayoutAnimationItem transfersLoading, LayoutTextItem transfersTotal, Vector transferRows,
		LayoutButtonItem yearButton, String[] yearLabels, int firstYear, 
		LayoutButtonItem monthButton, String[] monthLabels, LayoutButtonItem transferYearButton,
		LayoutContainerItem purchasesPanel, LayoutContainerItem transfersPanel,
		LayoutContainerItem rollerPanel, ItemHandler listener, LayoutContainerItem ownerPanel) {
		this.app = app;
		this.calendar = calendar;
		this.roller = roller;
		this.tabStrip = tabStrip;
		this.tabBar = tabBar;
		this.purchasesList = purchasesList;
		this.purchasesLoading = purchasesLoading;
		this.purchasesTotal = purchasesTotal;
		this.purchaseRows = purchaseRows;
		this.transfersList = transfersList;
		this.transfersLoading = transfersLoading;
		this.transfersTotal = transfersTotal;
		this.transferRows = transferRows;
		this.yearButton = yearButton;
		this.yearLabels = yearLabels;
		this.firstYear = firstYear;
		this.monthButton = monthButton;
		this.monthLabels = monthLabels;
		this.transferYearButton = transferYearButton;
		this.purchasesPanel = purchasesPanel;
		this.transfersPanel = transfersPanel;
		this.rollerPanel = rollerPanel;
		this.listener = listener;
		this.ownerPanel = ownerPanel;
		
		// Both periods start at the calendar's year and month, so yearLabels must cover that year
		// for reset's label lookups.
		this.purchaseYear = calendar.get(Calendar.YEAR);
		this.purchaseMonth = calendar.get(Calendar.MONTH);
		this.transferYear = calendar.get(Calendar.YEAR);

		this.cache = new Hashtable();
		this.currentTab = TAB_PURCHASES;
		this.rollerTimer = new DelayedCallback(new RollerDoneHandler(this));
		this.refreshTimer = new DelayedCallback(new TabChangeListener(this));
	}
	
	/**
	 * User-driven tab changes animate over 500, while reset passes 0.
	 */
	final void selectTab(int index) {
		showTab(index, 500);
	}
	
	@Override
	public void reset() {
		// set the tab change listener
		tabStrip.setHandler(new DelayedRefreshHandler(this));
		// Labels come from the stored periods, so a screen reset again shows the period it was
		// left on.
		yearButton.setText(yearLabels[purchaseYear - firstYear]);
		monthButton.setText(monthLabels[purchaseMonth]);
		transferYearButton.setText(yearLabels[transferYear - firstYear]);
		// Both tabs load up front; each call either starts a request or fills rows from the cache.
		loadPurchases();
		loadTransfers();
		// show the purchases by default
		showTab(TAB_PURCHASES, 0);
		// The showTab call above does nothing while currentTab is already TAB_PURCHASES, as it is
		// after construction.
		super.reset();
	}
	
	@Override
	public boolean onCommand(String cmd, int value) {
		boolean handled = true;
		
		// Value 2 commands are matched by button name, value 4 only for "tabs"; anything unhandled
		// goes to the base handler.
		switch (value) {
		case 2: {
			if (cmd.equals("purs_export")) {
				// Exports reuse the load calls with the flag true and a callback that only closes
				// the wait dialog and shows a note.
				app.showWaitDialog(null);
				app.appModel.loadYearPurchases(purchaseYear, purchaseMonth, true,
					new PurchaseExportCallback(this));
			} else if (cmd.equals("trans_export")) {
				app.showWaitDialog(null);
				app.appModel.loadYearTransfers(transferYear, true,
					new TransferExportCallback(this));
			} else if (cmd.equals("purs_previous")) {
				// Example: month 0 of year Y steps back to month 11 of Y-1; at firstYear month 0
				// stays put, but labels are still set and loading still runs.
				if (purchaseMonth > 0) {
					purchaseMonth--;
				} else {
					if (purchaseYear > firstYear) {
						purchaseMonth = 11;
						purchaseYear--;
					}
				}
				yearButton.setText(yearLabels[purchaseYear - firstYear]);
				monthButton.setText(monthLabels[purchaseMonth]);
				loadPurchases();
			} else if (cmd.equals("purs_next")) {
				if (purchaseMonth < 11) {
					purchaseMonth++;
				} else {
					// The last year allowed is firstYear + yearLabels.length - 1; at month 11 of
					// that year the step leaves the period unchanged.
					if (purchaseYear < firstYear + yearLabels.length - 1) {
						purchaseMonth = 0;
						purchaseYear++;
					}
				}
				yearButton.setText(yearLabels[purchaseYear - firstYear]);
				monthButton.setText(monthLabels[purchaseMonth]);
				loadPurchases();
			} else if (cmd.equals("purs_year")) {
				roller.setItems(yearLabels);
				roller.setIndex(purchaseYear - firstYear, false);
				roller.setListener(new YearRollerHandler(this));

				// Layout runs first so the roller's width and height are current for the placement
				// below.
				rollerPanel.layout();
				// The roller goes right of the button unless that edge is past half the dialog
				// width, then left of it, centred vertically on the button. Example: button x 300
				// and width 100 in a 480-wide dialog give 400 > 240, so x = 300 - roller width.
				int x = yearButton.getX() + yearButton.getWidth();
				if (x > app.dialogLayout.getWidth() / 2) {
					x = yearButton.getX() - rollerPanel.getWidth();
				}
				int y = yearButton.getY() + (yearButton.getHeight() / 2) - (rollerPanel.getHeight() / 2);
				rollerPanel.setPosition(x, y);

				app.dialogLayout.startAnimation("rolleron", 250, null);
				// Cancelling keeps a close scheduled by an earlier roller session from hiding the
				// roller just opened.
				rollerTimer.cancel();
			} else if (cmd.equals("purs_month")) {
				roller.setItems(monthLabels);
				roller.setIndex(purchaseMonth, false);
				roller.setListener(new MonthRollerHandler(this));
				
				rollerPanel.layout();
				int x = monthButton.getX() + monthButton.getWidth();
				if (x > app.dialogLayout.getWidth() / 2) {
					x = monthButton.getX() - rollerPanel.getWidth();
				}
				int y = monthButton.getY() + (monthButton.getHeight() / 2) - (rollerPanel.getHeight() / 2);
				rollerPanel.setPosition(x, y);

				app.dialogLayout.startAnimation("rolleron", 250, null);
				rollerTimer.cancel();
			} else if (cmd.equals("trans_previous")) {
				// Transfer arrows clamp to the same year range and reload even when the year did
				// not change.
				if (transferYear > firstYear) {
					transferYear--;
				}
				transferYearButton.setText(yearLabels[transferYear - firstYear]);
				loadTransfers();
			} else if (cmd.equals("trans_next")) {
				if (transferYear < firstYear + yearLabels.length - 1) {
					transferYear++;
				}
				transferYearButton.setText(yearLabels[transferYear - firstYear]);
				loadTransfers();
			} else if (cmd.equals("trans_year")) {
				roller.setItems(yearLabels);
				roller.setIndex(transferYear - firstYear, false);
				roller.setListener(new TransferYearRollerHandler(this));
				
				rollerPanel.layout();
				int x = transferYearButton.getX() + transferYearButton.getWidth();
				if (x > app.dialogLayout.getWidth() / 2) {
					x = transferYearButton.getX() - rollerPanel.getWidth();
				}
				int y = transferYearButton.getY() + (transferYearButton.getHeight() / 2) - (rollerPanel.getHeight() / 2);
				rollerPanel.setPosition(x, y);
				
				app.dialogLayout.startAnimation("rolleron", 250, null);
				rollerTimer.cancel();
			} else if (cmd.equals("close_roller")) {
				// Schedules the roller timer with no delay, so its callback closes the roller and
				// reloads the current tab.
				rollerTimer.schedule(0);
			} else if (cmd.equals("close_dialog")) {
				// With no listener the dialog closes; otherwise the listener's answer decides, and
				// dismissal happens only if ownerPanel is still the dialog shown.
				if (listener == null || listener.onAction(1, null)) {
					if (ownerPanel == app.dialogLayout) {
						app.dismissDialog(true);
					}
				}
			} else {
				handled = false;
			}
		} break;
		case 4:
			if (cmd.equals("tabs")) {
				int index = tabBar.getSelectedIndex();
				// Negative indexes and the tab already shown are ignored.
				if (index >= 0 && index != currentTab) {
					selectTab(index);
				}
			} else {
				handled = false;
			}
			break;
		default:
			handled = false;
			break;
		}
		
		if (!handled) {
			handled = super.onCommand(cmd, value);
		}
		
		return handled;
	}

	public void loadPurchases() {
		// Example: month 3 of year Y gives the key "purY-3", one cache entry per month.
		String cacheKey = "pur" + purchaseYear + "-" + purchaseMonth;
		JsonArray cached = (JsonArray) cache.get(cacheKey);
		// Cache miss: the list is hidden, the spinner runs, the total is blanked and the month is
		// requested; PurchasesLoadCallback stores the result and calls back here.
		if (cached == null) {
			purchasesList.setVisible(false);
			purchasesLoading.setVisible(true);
			purchasesLoading.start();
			purchasesList.clear();
			purchasesTotal.setText("");
			app.appModel.loadYearPurchases(purchaseYear, purchaseMonth, false,
				new PurchasesLoadCallback(this, cacheKey));
		} else {
			// Cache hit: the rows are rebuilt and the total is price minus commission per
			// purchase. Example: prices 1000 and 500 with commissions 100 and 50 give 1350.
			purchaseRows.clear();
			long total = 0;
			for (Enumeration e = cached.elements(); e.hasMoreElements();) {
				Purchase purchase = new Purchase(Objects.requireNonNull(app.appModel), (JsonObject) e.nextElement());
				purchaseRows.addElement(purchase);
				total += purchase.getPrice();
				total -= purchase.getCommission();
			}
			// Refresh, then scroll to the top, so a new period starts at its first row.
			purchasesList.refresh();
			purchasesList.scrollTo(0);
			purchasesTotal.setText(app.formatCompactAmount(total, 10));
		}
	}
	
	/**
	 * Updates currentTab and the tabBar selection, shows the matching panel over duration if it is
	 * hidden, and cancels any pending refreshTimer run. A request for the current tab changes
	 * nothing, including a pending refresh.
	 */
	public void showTab(int index, int duration) {
		if (index != currentTab) {
			currentTab = index;
			tabBar.setSelectedIndex(currentTab);
			
			switch (currentTab) {
			case TAB_PURCHASES:
				if (!purchasesPanel.isShown()) purchasesPanel.show(duration);
				break;
			case TAB_TRANSFERS:
				if (!transfersPanel.isShown()) transfersPanel.show(duration);
				break;
			}
			
			refreshTimer.cancel();
		}
	}
	
	public void loadTransfers() {
		// One cache entry per year: "trans" followed by the year.
		String cacheKey = "trans" + transferYear;
		JsonArray cached = (JsonArray) cache.get(cacheKey);
		// Cache miss follows the same steps as loadPurchases, with TransfersLoadCallback.
		if (cached == null) {
			transfersList.setVisible(false);
			transfersLoading.setVisible(true);
			transfersLoading.start();
			transfersList.clear();
			transfersTotal.setText("");
			app.appModel.loadYearTransfers(transferYear, false,
				new TransfersLoadCallback(this, cacheKey));
		} else {
			// Cache hit: the total is the plain sum of amounts, e.g. 200 and 300 give 500, with no
			// commission taken off.
			transferRows.clear();
			long total = 0;
			for (Enumeration e = cached.elements(); e.hasMoreElements();) {
				Transfer transfer = new Transfer(Objects.requireNonNull(app.appModel), (JsonObject) e.nextElement());
				transferRows.addElement(transfer);
				total += transfer.getAmount();
			}
			transfersList.refresh();
			transfersList.scrollTo(0);
			transfersTotal.setText(app.formatCompactAmount(total, 10));
		}
	}
}

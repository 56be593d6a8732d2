package com.lanretec.framework.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Typeface;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.ui.LayoutControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout engine as the app drives it: a layout loaded by name (src/test/resources/layout),
 * shown as a layer of the display, tapped and typed into through GestureDisplay's input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class LayoutEngineTest {

	/** A display without a screen: elements that hold state only, files from the test class path. */
	static class TestDisplay extends GestureDisplay {
		TestDisplay() {
			// Layout code reaches the display through the static instance. Each TestDisplay built
			// later replaces it, as the failed-load test does.
			instance = this;
			currentScreen = createScreen("root");
			setSize(480, 800);
		}

		public ComponentBase createScreen(String id) {
			ComponentBase c = new ComponentBase();
			c.setName(id);
			return c;
		}

		protected void onMenuToggled(LayoutRect bounds) {
		}

		public LayoutImage loadImage(String uri) {
			return new LayoutImage();
		}

		public LayoutFontHolder loadFont(String uri) {
			return new LayoutFontHolder(Typeface.DEFAULT);
		}

		public int getWidth() {
			return 480;
		}

		public int getHeight() {
			return 800;
		}

		public LayoutRect createScreenBounds() {
			return LayoutRect.create(0, 0, 480, 800);
		}

		public String[] getLayoutFolders() {
			return new String[] { "layout" };
		}

		public int getItemCount() {
			return 0;
		}

		public void onDispose() {
		}

		public InputStream openFile(String path) {
			// Layout files come from the test class path. A missing resource gives null.
			return getClass().getClassLoader().getResourceAsStream(path);
		}
	}

	static class Recorder extends InputHandler {
		final List<String> commands = new ArrayList<String>();
		final String take;

		Recorder(String take) {
			this.take = take;
		}

		public boolean onCommand(String command, int type) {
			commands.add(command + ":" + type);
			// Returning true takes the command and stops it at this handler. With take null,
			// nothing is taken and every command is only recorded.
			return command.equals(take);
		}
	}

	GestureDisplay display;
	LayoutContainerItem layout;
	Recorder handler = new Recorder(null);

	@Before
	public void setUp() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		display = new TestDisplay();
		layout = LayoutItem.load("dialog", "test_dialog");
		layout.setHandler(handler);
		// as the app shows a dialog: the screen below is demoted, the dialog layer added
		display.getCurrentScreen().setActive(false);
		display.showScreen(layout.getScreen(), true);
	}

	void tap(int x, int y) {
		// A press and a release at the same point, which is what a tap needs.
		display.handlePointer(0, x, y, -1, 0, 0);
		display.handlePointer(2, x, y, -1, 0, 0);
	}

	void runAnimations() throws InterruptedException {
		// This steps until no animation is left, at most 200 steps of 5 ms, so a stuck animation
		// cannot hang the test.
		for (int i = 0; i < 200 && display.stepAnimations(); i++)
			Thread.sleep(5);
	}

	@Test
	public void loadedLayoutIsPlacedFoundAndChanged() throws Exception {
		LayoutTextItem title = (LayoutTextItem) layout.findItem("title");
		assertEquals("Title", title.getText());
		title.setText("Changed");
		assertEquals("Changed", ((LayoutTextItem) layout.findItem("title")).getText());
		assertNull(layout.findItem("no_such_item"));

		// the layer fills the display; nested items sit at their container's place plus their own
		assertEquals(480, layout.getWidth());
		assertEquals(800, layout.getHeight());
		LayoutItem positive = layout.findItem("positive");
		assertTrue(positive instanceof LayoutButtonItem);
		// These coordinates come from test_dialog. They are the content container's offset plus
		// the button's own.
		assertEquals(20, positive.getAbsoluteX());
		assertEquals(80, positive.getAbsoluteY());

		// a template becomes a new child, found under the id it was given
		LayoutContainerItem content = (LayoutContainerItem) layout.findItem("content");
		content.addItem("option_but", "option0");
		assertTrue(layout.findItem("option0") instanceof LayoutButtonItem);

		// a named state hides the title; the state as loaded shows it again
		layout.animateTo("hidden", 0, null);
		runAnimations();
		assertFalse(title.isVisible());
		layout.animateTo(null, 0, null);
		runAnimations();
		assertTrue(title.isVisible());
		assertEquals(255, title.getAlpha());

		try {
			LayoutItem.load("dialog", "no_such_layout");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void tapsAndKeysReachTheHandlersAsCommands() {
		tap(50, 100);
		assertEquals("[positive:2]", handler.commands.toString());

		// a press that leaves the button before the release is no tap
		display.handlePointer(0, 50, 100, -1, 0, 0);
		// The release lands far from the button, so the press sends no command.
		display.handlePointer(1, 300, 700, -1, 0, 0);
		display.handlePointer(2, 300, 700, -1, 0, 0);
		assertEquals(1, handler.commands.size());

		// a checkable button turns on before it sends its command
		tap(300, 100);
		assertEquals("toggle:2", handler.commands.get(1));
		assertTrue(((LayoutButtonItem) layout.findItem("check")).isChecked());

		// a handler on a nested container that takes the command stops it there
		Recorder inner = new Recorder("positive");
		layout.findItem("content").setHandler(inner);
		tap(50, 100);
		// inner takes "positive", so the outer handler gets nothing new. "toggle" is not taken and
		// goes on to the outer handler.
		assertEquals("[positive:2]", inner.commands.toString());
		assertEquals(2, handler.commands.size());
		tap(300, 100);
		assertEquals("toggle:2", handler.commands.get(2));

		// a link in rich text sends "url:" and its target
		LayoutRichTextItem rich = (LayoutRichTextItem) layout.findItem("rich_text");
		rich.setText("See <b>our</b> <a href='http://x'>site</a>");
		// Rich text builds the link as its last item. The tap lands at its centre.
		LayoutItem link = (LayoutItem) rich.items.lastElement();
		assertTrue(link.getWidth() > 0 && link.getAbsoluteX() > rich.getAbsoluteX());
		tap(link.getAbsoluteX() + link.getWidth() / 2, link.getAbsoluteY() + link.getHeight() / 2);
		assertEquals("url:http://x:2", handler.commands.get(3));

		// a tap on the edit starts editing; keys change the text up to its length limit; enter is the done action
		tap(50, 180);
		for (char c : "abcd".toCharArray())
			display.handleKeyEvent(0, c);
		display.handleKeyEvent(0, 8);
		display.handleKeyEvent(0, 10);
		LayoutTextEditItem edit = (LayoutTextEditItem) layout.findItem("text_edit");
		// Backspace (8) leaving "ab" means the edit kept only "abc" and refused "d". Enter (10)
		// then sends the final command.
		assertEquals("ab", edit.getText());
		assertEquals("[text_edit:3, text_edit:3, text_edit:3, text_edit:3, text_edit:2]", inner.commands.subList(2, 7).toString());
	}

	@Test
	public void listShowsItemSourceEntriesAndReportsTheTappedRow() {
		final ListEntry[] entries = { new ListEntry(null, new String[] { "Top" }, "header"), new ListEntry(null, new String[] { "A" }), new ListEntry(null, new String[] { "B" }) };
		LayoutListExItem list = (LayoutListExItem) layout.findItem("list");
		list.setModel(new ItemSource() {
			public int size() {
				return entries.length;
			}

			public ListEntry getItem(int index) {
				return entries[index];
			}
		});
		assertEquals(3, list.items.size());
		assertEquals("Top", rowText(list, 0));
		assertEquals("B", rowText(list, 2));

		// rows stack by their template's height: header 30, then 50 each, from the list's top at 400
		tap(100, 400 + 30 + 50 + 10);
		// The tap lands at 490, 10 px into row 2 ("B"), since the header spans 400–430 and "A"
		// spans 430–480. A first tap sends two commands; tapping the selected row again sends only
		// the second.
		assertEquals("[list:3, list:4]", handler.commands.toString());
		assertEquals(2, list.getSelectedIndex());
		tap(100, 400 + 30 + 50 + 10);
		assertEquals("[list:3, list:4, list:4]", handler.commands.toString());

		entries[1].texts[0] = "A2";
		// Only the refreshed row is rebuilt from the source's current entry.
		list.refreshItem(1);
		assertEquals("A2", rowText(list, 1));
	}

	static String rowText(LayoutListExItem list, int row) {
		LayoutContainerItem r = (LayoutContainerItem) list.items.elementAt(row);
		return ((LayoutTextItem) r.items.elementAt(0)).getText();
	}

	@Test
	public void layerIsShownFadedAndRemovedByName() throws Exception {
		ComponentBase screen = display.getCurrentScreen();
		assertEquals(0, screen.indexOfItem("dialog"));

		// The alpha is set to 0 first, so the fade runs from 0 to 255.
		layout.setAlpha(0);
		screen.fadeTo("dialog", 255, 40L);
		runAnimations();
		assertEquals(255, layout.getAlpha());

		// the interpolator sees exactly 1 at the end, as the app's interpolators that act then need
		final List<Float> steps = new ArrayList<Float>();
		screen.fadeTo("dialog", 0, 40L, new Interpolator() {
			public float interpolate(float f) {
				steps.add(f);
				return f * f;
			}
		});
		runAnimations();
		assertEquals(0, layout.getAlpha());
		// There is no tolerance here: the last value passed must be exactly 1.
		assertEquals(1.0f, steps.get(steps.size() - 1), 0f);

		display.removeItem("dialog");
		assertEquals(-1, screen.indexOfItem("dialog"));
		tap(50, 100);
		// Once the layer is removed, a tap reaches no handler.
		assertTrue(handler.commands.isEmpty());
	}

	@Test
	public void aLayoutThatFailedToLoadIsLoadedByTheNextReload() {
		final boolean[] missing = { true };
		new TestDisplay() {
			final String[] styles = { "layout" };

			public String[] getLayoutFolders() {
				return styles;
			}

			public InputStream openFile(String path) {
				// While missing is true, every layout file reads as absent.
				return missing[0] ? null : super.openFile(path);
			}
		};
		LayoutControl control = new LayoutControl(null, "test_dialog", null, null) {
			protected void onLayoutReloaded() {
			}
		};
		// The first reload fails and leaves no root. The control must try the file again on the
		// next reload instead of keeping the failure.
		control.reloadLayout();
		assertNull(control.getLayoutRoot());
		missing[0] = false;
		control.reloadLayout();
		assertNotNull(control.getLayoutRoot());
	}

	@Test
	public void aCrossFadeEndsWithTheIncomingImageShown() throws Exception {
		LayoutImageViewItem view = new LayoutImageViewItem();
		view.element = view.createElement();
		new FadeImageTask(view).onValue(null);
		runAnimations();
		// The task must end with the incoming image fully opaque, at 255.
		assertEquals(255, view.image.getAlpha());
	}

	@Test
	public void anExcludedElementDisabledWhileHiddenStaysDisabledWhenShown() {
		LayoutImage e = new LayoutImage();
		e.setExcluded(true);
		e.setVisible(false);
		e.setEnabled(false);
		// Showing the element again must not re-enable it: the disable set while it was hidden
		// still holds.
		e.setVisible(true);
		assertFalse(e.isActive());
	}
}

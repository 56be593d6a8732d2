package com.lanretec.flyer;

import java.io.ByteArrayInputStream;

/**
 * Receives the rendered flyer preview. A width of 0 means success.
 */
class HtmlRenderCallback implements com.lanretec.framework.os.impl.RenderListener {
	final FlyerEditor owner;
	HtmlRenderCallback(FlyerEditor owner) {this.owner = owner;}

	@Override
	public void onRendered(byte[] content, String mimeType, int width, String error) {
		// Dismissed first, so the wait never lingers on error.
		this.owner.app.dismissWait();
		if (width == 0) {
			this.owner.previewBytes = content;
			this.owner.flyerPreview.loadImage(new ByteArrayInputStream(content));
			if (this.owner.previewButton.isChecked()) this.owner.editButtons.setVisible(true);
		} else {
			com.lanretec.framework.os.impl.Logger.get().log("Error rendering html " + width + " " + error);
		}
	}
}

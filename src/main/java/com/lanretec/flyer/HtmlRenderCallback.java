/*
 * Receives the rendered preview and loads it into the editor. On status 0 the bytes are kept in
 * previewBytes, shown in flyerPreview, and the edit buttons appear when preview mode is on; other
 * statuses are only logged. The wait dialog is dismissed in both cases.
 */
package com.lanretec.flyer;

import java.io.ByteArrayInputStream;

/**
 * Receives the rendered flyer preview. A status of 0 means success.
 */
class HtmlRenderCallback implements com.lanretec.framework.os.impl.RenderListener {
	final FlyerEditor owner;
	HtmlRenderCallback(FlyerEditor owner) {this.owner = owner;}

	@Override
	public void onRendered(byte[] content, String mimeType, int status, String error) {
		this.owner.app.dismissWait();
		if (status == 0) {
			this.owner.previewBytes = content;
			this.owner.flyerPreview.loadImage(new ByteArrayInputStream(content));
			if (this.owner.previewButton.isChecked()) this.owner.editButtons.setVisible(true);
		} else {
			com.lanretec.framework.os.impl.Logger.get().log("Error rendering html " + status + " " + error);
		}
	}
}

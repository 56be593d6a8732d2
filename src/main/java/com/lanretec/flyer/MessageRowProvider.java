/*
 * Supplies the chat list rows for MainScreen. Row 0 is a header, and each following row shows
 * messages[index - 1]. A message with no customer id is the business's own and shows the app icon,
 * while other messages use the customer's picture.
 */
package com.lanretec.flyer;

import com.lanretec.framework.ui.layout.ItemSource;
import com.lanretec.framework.ui.layout.RowLayout;
import com.lanretec.framework.util.StringUtil;
import com.lanretec.resource.Localizer;
import java.util.Vector;

class MessageRowProvider implements ItemSource {

    final MainScreen owner;
    final Vector messages;
    
    RowLayout headerRow, messageRow;
    /** A customer's redeem request shown to the admin, with its redeem and reject buttons */
    RowLayout requestRow;
    
    MessageRowProvider(MainScreen owner, Vector messages) {
        this.owner = owner;
        this.messages = messages;
        this.headerRow = new RowLayout("header_dummy");
        this.messageRow = new RowLayout(
                new String[2],
                new String[3]);
        // requestRow shares messageRow's image and label arrays, so filling messageRow in getItem
        // also fills requestRow. Only the returned layout differs.
        this.requestRow = new RowLayout(messageRow.images, messageRow.labels, "request");
    }

    @Override
    public int size() {
        // One extra row for the header, so an empty vector still yields 1.
        return messages.size() + 1;
    }

    @Override
    public RowLayout getItem(int index) {
        RowLayout item = messageRow;

        if (index == 0) {
            item = headerRow;
        } else {
            ChatMessage chat = (ChatMessage) messages.elementAt(index - 1);
            boolean isMine = chat.getCustomerId() == null;
            String msgCustId = chat.getCustomerId();
            
            messageRow.images[0] = isMine ? owner.store.getAppIcon(owner.chatList, index) : 
                owner.store.getCustomerPic(msgCustId, owner.chatList, index);
            
            // A message without text shows only the title label. Every other text slot is cleared,
            // because the layout is shared between rows.
            if (chat.getText() != null) {
                String name = owner.store.getCustomerName(msgCustId, owner.chatList, index);
                messageRow.labels[0] = StringUtil.formatMessage(isMine ? "!TXT_PUBLIC_NAME" : "!TXT_PRIVATE_NAME", 
                    new Object[]
                    {
                        name
                    });
                messageRow.labels[1] = chat.getText();
                messageRow.labels[2] = AppSell.formatShortAge(chat.getTime());
                messageRow.images[1] = "chat_time";
            } else {
                messageRow.labels[0] = Localizer.get("TXT_PUBLIC_TITLE");
                messageRow.labels[1] = null;
                messageRow.labels[2] = null;
                messageRow.images[1] = null;
            }
            
            item = messageRow;
            Purchase request = chat.getPurchaseId() != null ? owner.store.getPurchaseById(chat.getPurchaseId()) : null;
            // The request layout is used only when an admin views a customer's message whose
            // purchase is found and has a status other than 3.
            if (owner.app.isAdmin && !isMine && request != null && request.getStatus() != 3) {
                item = requestRow;
            }
        }

        return item;
    }
}

package com.lanretec.flyer;

import com.lanretec.framework.os.ManagedService;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.IpcMessageBase;
import com.lanretec.framework.ui.ListController;
import com.lanretec.framework.ui.ListView;
import com.lanretec.framework.ui.impl.ObjectCache;
import com.lanretec.framework.util.AsyncHandler;
import com.lanretec.framework.util.Dispatcher;
import com.lanretec.framework.util.ParamMap;

/**
 * IPC client
 */
public class IpcClient extends AsyncHandler implements ListView {

    private ListController connection;
    private PurchaseListener purchaseListener;
    private ServiceListener serviceListener;
    /**
     * Static, so the last constructed client sets the session key for every instance.
     */
    private static String sessionId;

    public IpcClient(String serviceName) {
        // The session key contains the service name, so each managed service gets its own cached
        // connection.
        sessionId = "APPENG_SESSION"
                + ManagedService.getServiceName();
        connection = ObjectCache.get(sessionId, serviceName);
        // This client receives every connection callback through the ListView methods below.
        connection.setView(this);
    }

    @Override
    public void onConnected() {
        // Posting with no data means handle receives null, which carries no message to dispatch.
        Dispatcher.post(this);
    }

    /**
     * Logs an IPC error code.
     *
     * @param index the error code
     */
    @Override
    public void onIndexChanged(int index) {
        Logger.getInstance().log("IPC_WRAPPER", "IPC Error " + index);
    }

    /**
     * Posts the received message for handling.
     *
     * @param item1 the received message
     * @param item2 unused
     */
    @Override
    public void onItemSwapped(IpcMessageBase item1, IpcMessageBase item2) {
        // Messages are handled later through the dispatcher, not on the callback thread.
        Dispatcher.post(this, item1);
    }

    /**
     * Dispatches a posted message to the registered listener.
     *
     * @param data the posted message
     */
    @Override
    public void handle(Object data) {
        IpcMessageBase ipcMessage = (IpcMessageBase) data;
        if (ipcMessage == null)
            return;
        ParamMap response = new ParamMap();
        response.deserialize(ipcMessage.data);

        // When a service listener is set it takes all messages and the purchase listener gets
        // none; type 6 goes to whichever listener is active.
        if (serviceListener != null) {
            switch (ipcMessage.type) {
                case 0:
                    serviceListener.onLoaded();
                    break;
                case 1:
                    serviceListener.onPaused();
                    break;
                case 6:
                    serviceListener.onRefreshed();
                    break;

            }
        } else if (purchaseListener != null) {
            switch (ipcMessage.type) {
                case 6:
                    purchaseListener.onPurchaseRefresh();
                    break;
                case 8:
                    // Any isSuccess value other than 1, including a missing one, counts as
                    // failure.
                    purchaseListener.onPurchaseResult(response.getInt("isSuccess", 0) == 1);
                    break;
            }
        }
    }

    /**
     * Notifies the registered listener.
     *
     * @param title unused
     */
    @Override
    public void onTitleChanged(String title) {
        // Priority here is the reverse of handle: the purchase listener is checked first.
        if (purchaseListener != null) {
            purchaseListener.onPurchaseCancelled();
        } else if (serviceListener != null) {
            serviceListener.onStatusChanged();
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Sets listener for purchase event
     *
     * @param listener the event listener
     */
    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    /**
     * Sets listener for service event
     *
     * @param listener the event listener
     */
    public void setServiceListener(ServiceListener listener) {
        serviceListener = listener;
    }

    @Override
    public void onSubtitleChanged(String subtitle) {
    }

    /**
     * Calls to establish ipc connection with service
     */
    public int connectService() {
        return connection.indexOf("com.lanretec.framework.ui.impl.OSIPCServiceBinder");
    }

    /**
     * Calls to break ipc connection with service
     */
    public void disconnectService() {
        connection.reset();
    }

    /**
     * Sends the purchase result to the service.
     *
     * @param success the result of the purchase operation
     * @return true if the message was sent
     */
    public boolean sendPurchaseResult(boolean success) {
        // Only sends while the connection reports a message slot; otherwise returns false and
        // nothing is sent.
        if (connection.isDirty()) {
            IpcMessageBase dirty = connection.getSelection();
            IpcMessageBase message = connection.getSelection();
            // Type 1 marks a purchase result; the success flag travels as an int, 1 or 0.
            dirty.type = 1;

            ParamMap data = new ParamMap();
            data.putInt("isSuccess", success ? 1 : 0);
            dirty.data = data.serialize();

            // A compare result of 0 counts as a successful send.
            if (connection.compare(dirty, message) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends ping message
     *
     * @return true if the message was sent
     */
    public boolean sendPing() {
        if (connection.isDirty()) {
            IpcMessageBase dirty = connection.getSelection();
            IpcMessageBase message = connection.getSelection();
            // Type 6 is the ping type and carries an empty parameter map.
            dirty.type = 6;

            dirty.data = new ParamMap().serialize();

            if (connection.compare(dirty, message) == 0) {
                return true;
            }
        }

        return false;
    }
}

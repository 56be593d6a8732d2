/*
 * Holds the client side of a bound IPC service behind the ListController methods. indexOf starts
 * binding; the bind completes later in IpcServiceConnection, which sets remote, so compare and
 * reset do nothing useful until then. compare sends a message and returns the remote result, reset
 * unregisters the client, and createMessage and getSelection build OSIPCMessage objects stamped
 * with this session's token.
 */
package com.lanretec.framework.ui.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.lanretec.framework.os.impl.AppContextHolder;
import com.lanretec.framework.os.impl.Logger;
import com.lanretec.framework.ui.IpcMessageBase;
import com.lanretec.framework.ui.ListController;
import com.lanretec.framework.ui.ListView;

import java.util.Vector;

/**
 * Client session bound to an IPC service.
 */

public class IpcSession implements ListController
{
    String serviceName ;
    String token ;
    IpcServiceInterface remote ;
    /**
     * Keys handed to the listener's onSubtitleChanged when the service disconnects; isDirty is
     * true while any remain.
     */
    Vector<String> pendingKeys ;
    ServiceConnection connection ;
    IpcListenerBridge callback ;
    ListView listener ;

    public IpcSession( String serviceName, String token )
    {
        this.serviceName = serviceName ;
        this.token = token ;

        pendingKeys = new Vector<String>() ;

        callback = new IpcListenerBridge( this ) ;
    }

    public IpcMessageBase createMessage( int messageType, byte[] messageData,
            String returnKey )
    {
        return new OSIPCMessage( messageType, messageData, returnKey, token ) ;
    }

    @Override
    public int compare( IpcMessageBase message, IpcMessageBase returnMessage )
    {
        try
        {
            if ( remote != null )
            {
                return remote.sendMessage( (OSIPCMessage) message,
                        (OSIPCMessage) returnMessage, serviceName ) ;
            }
        }
        catch ( RemoteException e )
        {
            Logger.getInstance().log( 2, "ENG_IPC", e ) ;
        }
        // -1 also covers a session that is not connected yet or was disconnected.
        return -1 ;
    }

    @Override
    public void reset()
    {
        try
        {
            if ( remote != null )
            {
                remote.unregisterClient( serviceName, token ) ;
            }
        }
        catch ( RemoteException e )
        {
            Logger.getInstance().log( 2, "ENG_IPC", e ) ;
        }
    }

    /**
     * Returns 0 when bindService accepts the request, -1 when it refuses or no context is held.
     * The parameter sets the intent action, limited to this app's package, while this.serviceName
     * is what gets logged and later registered.
     */
    private int openSession( String serviceName )
    {
        Logger.getInstance().log( 3, "ENG_IPC", "openSession " + this.serviceName ) ;
        connection = new IpcServiceConnection( this ) ;

        if ( AppContextHolder.getContext() != null )
        {
            Intent intent = new Intent() ;
            intent.setAction( serviceName ) ;
            intent.setPackage( AppContextHolder.getContext().getPackageName() ) ;
            boolean rc = AppContextHolder.getContext().bindService( intent,
                    connection, Context.BIND_AUTO_CREATE ) ;
            Logger.getInstance().log( 3, "ENG_IPC", "bindService " + rc ) ;
            return rc ? 0 : -1 ;
        }
        return -1 ;
    }

    @Override
    public int indexOf( String serviceName )
    {
        return openSession( serviceName ) ;
    }

    @Override
    public IpcMessageBase getSelection()
    {
        return createMessage( 0x00, null, null ) ;
    }

    @Override
    public void setView( ListView listener )
    {
        this.listener = listener ;
    }

    @Override
    public boolean isDirty()
    {
        return pendingKeys.size() > 0 ;
    }
}

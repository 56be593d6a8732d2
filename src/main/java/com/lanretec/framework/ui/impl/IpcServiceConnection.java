/*
 * Receives bind callbacks for one IpcSession and writes the results into that session's fields. On
 * connection it wraps the binder with IpcServiceStub.asInterface, registers the session's callback
 * under its service name and token, and then calls the listener's onUpdate, or onIndexChanged(-1)
 * when the remote call fails. On disconnection it clears remote and connection, passes each
 * pending key to the listener's onSubtitleChanged and then empties pendingKeys, which is emptied
 * even when no listener is set.
 */
package com.lanretec.framework.ui.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanretec.framework.os.impl.Logger;

class IpcServiceConnection implements ServiceConnection
{
    final IpcSession session ;

    IpcServiceConnection( IpcSession session )
    {
        this.session = session ;
    }

    public void onServiceConnected( ComponentName name, IBinder service )
    {
        Logger.getInstance().log( 3, "ENG_IPC", "onServiceConnected " + session.serviceName ) ;
        session.remote = IpcServiceStub.asInterface( service ) ;
        try
        {
            session.remote.registerClient( session.callback, session.serviceName,
                    session.token ) ;
            if ( session.listener != null )
            {
                session.listener.onUpdate() ;
            }
        }
        catch ( RemoteException e )
        {
            Logger.getInstance().log( 3, "ENG_IPC", e ) ;
            if ( session.listener != null )
            {
                session.listener.onIndexChanged( -1 ) ;
            }
        }
    }

    public void onServiceDisconnected( ComponentName name )
    {
        Logger.getInstance().log( 3, "ENG_IPC", "onServiceDisconnected " + session.serviceName ) ;
        session.remote = null ;
        session.connection = null ;
        if ( session.listener != null )
        {
            for ( int i = 0; i < session.pendingKeys.size(); i++ )
            {
                session.listener.onSubtitleChanged( session.pendingKeys.elementAt( i ) ) ;
            }
        }
        session.pendingKeys.removeAllElements() ;
    }
}

package com.intel.context.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * Binds to the context service on a background thread and hands out interface wrappers once
 * connected. The getters block for up to timeout milliseconds waiting for the connection and must
 * not run on the UI thread.
 */
public class Accessor
{
   private ContextServiceConnection connection = null; // for connecting to Context Brooker
   private Context context = null;
   CFException genericException;
   private boolean connected = false;
   /**
    * Upper bound for each wait in the interface getters. If it expires without a connection, the
    * getter throws genericException.
    */
   private int timeout = 5000; // in miliseconds
   public static String CAC_SERVICE_DISCONECTED = "com.intel.context.service.SERVICE_DICONNECTED";
   public static final String PREFS_NAME = "CACPreferences";

   public static final int CAC_NON_ERROR = 0;
   public static final int CACSERVICE_CRASH = 1; 
   private int serviceError = CAC_NON_ERROR;
   private Context serviceContext = null;
   /**
    * Reads the "status" value that the service stored in its own shared preferences, through a
    * package context. If that package cannot be found, the previous serviceError is kept and only
    * a log line is written.
    */
   private void getServiceError()
   {
      try
      {
         serviceContext = context.createPackageContext("com.intel.context.service", 0);
         SharedPreferences pref = serviceContext.getSharedPreferences(PREFS_NAME, 0);
         serviceError = pref.getInt("status", CAC_NON_ERROR);
      }
      catch (PackageManager.NameNotFoundException e) 
      {
         Log.e("CAC - Accessor", "Data not shared"+ e.toString());
      }
   }

   class ConnectionThread extends Thread
   {
      public void run()
      {
         doBindService();
      }
   }
   
   private boolean mIsBound;
   
   /**
    * Requires connection to be non-null; the constructor assigns it before starting the thread
    * that calls this.
    */
   public void doBindService()
   {
      Log.i("Accessor - CAC", "CACService Bounded");
      Intent serviceIntent = new Intent("com.intel.context.service.CACService");
      context.bindService(serviceIntent, connection, 1);
      mIsBound = true;
   }

   private void doUnbindService()
   {
      // Prevents unbinding twice when both disconnect() and onServiceDisconnected run.
      if (mIsBound)
      {
         // Detach our existing connection.
         context.unbindService(connection);
         mIsBound = false;
         Log.i("Accessor - CAC", "CACService UnBounded");
      }
   }

   class ContextServiceConnection implements ServiceConnection
   {
      private IContextFramework contextFramework = null; // for top-level interface
      private IAccessor remoteAccessor = null;
      Dummy dummy;

      public IAccessor getRemoteAccessor()
      {
         return remoteAccessor;
      }

      private ContextServiceConnection()
      {
         dummy = new Dummy();
      }

      @Override
      public void onServiceConnected(ComponentName className, IBinder service)
      {
         Log.i("Accessor - CAC", "CACService Connected");
         // Called when the remoteService has been created and bounded
         // Publish the accessor interface from context brooker to remoteAccessor
         contextFramework = IContextFramework.Stub.asInterface(service);
         try
         {
            remoteAccessor = contextFramework.getAccessor();
            // If the service returns no accessor, connected stays false, so waiting getters time
            // out and throw.
            if (remoteAccessor != null)
            {
               remoteAccessor.setDummy(dummy);
               // notify that Context Broker connection is in place.
               synchronized (connection)
               {
                  // The flag is set under the same lock the getters wait on. A getter that checked
                  // connected under that lock therefore either sees true or is already waiting and
                  // receives the notify.
                  connected = true;
                  connection.notify();
               }
            }
         }
         catch (RemoteException e)
         {
            e.printStackTrace();
         }
         // Clears any error recorded by an earlier disconnect, even when fetching the accessor
         // failed.
         serviceError = CAC_NON_ERROR;
      }

      public void cleanAccessor() throws RemoteException
      {
         contextFramework.cleanAccessor(remoteAccessor);
         remoteAccessor = null;
      }

      @Override
      public void onServiceDisconnected(ComponentName arg0)
      {
         Log.i("Accessor - CAC", "CACService Disconnected");
         // notify that Context Broker connection is not in place any longer.
         connected = false;
         // remoteService was disconnected. Unbind the service connection.
         doUnbindService();
         // The error status must be read before the broadcast so that the ServiceError extra
         // carries it.
         getServiceError();
         sendBroadcast(CAC_SERVICE_DISCONECTED);
      }

      public boolean isConnected()
      {
         return connected;
      }
   }

   public void sendBroadcast(String action)
   {
      Log.i("Accessor - CAC", "sendBroadcast");
      Intent intent = new Intent(action);
      // Receivers get CAC_NON_ERROR or CACSERVICE_CRASH here, or whatever status the service
      // stored.
      intent.putExtra("ServiceError", serviceError);

      context.sendBroadcast(intent);
   }

   /**
    * Starts binding to the Context Framework service.
    * <p>
    * 
    * @param context
    *           Application context used to bind to the service
    */
   public Accessor(Context context) throws CFException {
      this.genericException = new CFException("There was a problem communicating with CAC",CFException.Source.CFERROR_SRC_INTERFACE,CFException.ErrorCode.CFERROR_INTERNAL);
      if (context == null) throw new CFException("Parameter 'context' was incorrect",CFException.Source.CFERROR_SRC_INTERFACE,CFException.ErrorCode.CFERROR_INVALID_PARAM);

      this.context = context;

      // Open the service and binds to it.
      // The connection.onServiceConnected will be called when the
      // service application will be fully initialized.
      // This will take some time.
      ConnectionThread cThread = new ConnectionThread();
      // Must be assigned before start(), because the thread's doBindService passes connection to
      // bindService.
      connection = new ContextServiceConnection();
      cThread.start();
   }

   /**
    * Returns a reference to a Subscription interface.
    * <p>
    * Waits for the service connection if it is not yet established.
    * <p>
    * 
    * @return A reference to Subscription, an access interface for
    *         subscriptions.
    */
   public Subscription getSubscriptionInterface() throws CFException {
      Subscription subscription = null;
      synchronized (connection)
      {
         // wait() can return early on interrupt as well as on timeout. connected is checked again
         // below, so an early return ends in genericException, not a null accessor.
         if (!this.connected)
         {
            // first check that we are not in the UI thread, where we would
            // deadlock since onServiceConnected() will be triggered in
            // the UI-thread after bindService.
            if (isUIThread())
            {
               throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
            }
            try
            {
               // wait for the connection to complete.
               connection.wait(timeout);
            }
            catch (InterruptedException w)
            {
               w.printStackTrace();
            }
         }
         try
         {
            // if interface is available, return reference
            if (this.connected == true)
               subscription = new Subscription(connection.getRemoteAccessor().getSubscriptionInterface());
            else
               throw genericException;
         }
         catch (RemoteException e)
         {
            throw genericException;
         }
      }
      return subscription;
   }

   /**
    * Returns a reference to an IdentifierQuery interface.
    * <p>
    * @see getSubscriptionInterface()
    * <p>
    * @return A reference to IdentifierQuery, an access interface for queries.
    */
   public IdentifierQuery getIdentifierQueryInterface() throws CFException {
      IdentifierQuery query = null;
      synchronized (connection)
      {
         if (!this.connected)
         {
            // first check that we are not in the UI thread, where we would
            // deadlock since onServiceConnected() will be triggered in
            // the UI-thread after bindService
            if (isUIThread())
            {
               throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
            }
            try
            {
               // wait for the connection to complete.
               connection.wait(timeout);
            }
            catch (InterruptedException w)
            {
               w.printStackTrace();
            }
         }
         // isConnected() reads the same flag as this.connected in the other getters.
         try
         {
            // if interface is available, return reference
            if (connection.isConnected())
               query = new IdentifierQuery(connection.getRemoteAccessor().getIdentifierQueryInterfaceBinder());
            else
               throw genericException;

         }
         catch (RemoteException e)
         {
            throw genericException;
         }
      }
      return query;
   }

   /**
    * Returns a reference to an AccessControl interface.
    * <p>
    * @see getSubscriptionInterface() 
    * <p>
    * @return A reference to AccessControl, an access interface for
    *         access control policies.
    */
   public AccessControl getAccessControlInterface() throws CFException {
      AccessControl accessControl = null;

      synchronized (connection)
      {
         if (!this.connected)
         {
            // first check that we are not in the UI thread, where we would
            // deadlock since onServiceConnected() will be triggered in
            // the UI-thread after bindService
            if (isUIThread())
            {
               throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
            }
            try
            {
               // Wait for the connection to complete.
               connection.wait(timeout);
            }
            catch (InterruptedException w)
            {
               w.printStackTrace();
            }
         }
         try
         {
            // If interface is available, return reference
            if (this.connected == true)
               accessControl = new AccessControl(connection.getRemoteAccessor().getAccessControlInterface());
            else
               throw genericException;

         }
         catch (RemoteException e)
         {
            throw genericException;
         }
      }
      return accessControl;
   }

   /**
    * Returns a reference to a Publisher interface.
    * <p>
    * @see getSubscriptionInterface() 
    * <p>
    * @return A reference to the Publisher interface
    */
   public Publisher getPublisherInterface() throws CFException {
      Publisher publishInterface = null;

      synchronized (connection)
      {
         if (!this.connected)
         {
            // first check that we are not in the UI thread, where we would
            // deadlock since onServiceConnected() will be triggered in
            // the UI-thread after bindService
            if (isUIThread())
            {
               throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
            }
            try
            {
               // wait for the connection to complete.
               connection.wait(timeout);
            }
            catch (InterruptedException w)
            {
               w.printStackTrace();
            }
         }
         try
         {
            // if interface is available, return reference
            if (this.connected == true)
               publishInterface = new Publisher(connection.getRemoteAccessor().getPublisherInterface());
            else
               throw genericException;

         }
         catch (RemoteException e)
         {
            throw genericException;
         }
      }
      return publishInterface;
   }

   /**
    * Returns a reference to a Historical interface.
    * <p>
    * @see getSubscriptionInterface()
    * <p>
    * @return A reference to the Historical interface
    */
   public Historical getHistoricalInterface() throws CFException {
      Historical historicalInterface = null;

      synchronized (connection)
      {
         if (!this.connected)
         {
            // first check that we are not in the UI thread, where we would
            // deadlock since onServiceConnected() will be triggered in
            // the UI-thread after bindService
            if (isUIThread())
            {
               throw new RuntimeException("Deadlock detected: do not retrieve interfaces from UI thread.");
            }
            try
            {
               // Wait for the connection to complete.
               connection.wait(timeout);
            }
            catch (InterruptedException w)
            {
               w.printStackTrace();
            }
         }
         try
         {
            // if interface is available, return reference
            if (this.connected == true)
               historicalInterface = new Historical(connection.getRemoteAccessor().getHistoricalInterface());
            else
               throw genericException;

         }
         catch (RemoteException e)
         {
            throw genericException;
         }
      }
      return historicalInterface;
   }

   /**
    *  Disconnects from the Context Broker
    */
   public void disconnect()
   {
      // Only a connected accessor releases its remote accessor; any existing binding is always
      // released. A RemoteException from the release is logged, and unbinding still happens.
      synchronized (connection)
      {
         if (connection.isConnected())
         {
            Log.i("Accessor - CAC", "CACService Disconnect");
            try
            {
               connection.cleanAccessor();
            }
            catch (RemoteException e)
            {
               e.printStackTrace();
            }
            connected = false;
         }
         doUnbindService();
      }
   }

   private boolean isUIThread()
   {
      boolean isUIThread = false;
      // Threads are compared by their toString() text (name, priority and group), not by identity.
      String mainThreadId = Looper.getMainLooper().getThread().toString();
      String currentThreadId = Thread.currentThread().toString();
      if (mainThreadId.equals(currentThreadId))
      {
        isUIThread = true;
      }
      return isUIThread;
   }
}

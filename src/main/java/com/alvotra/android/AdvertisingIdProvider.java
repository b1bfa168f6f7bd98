/*
 * Fetches the advertising id over a raw binder call. getAdvertisingId refuses the main thread and
 * checks that the services package exists, then binds a Connection and waits for its binder.
 * readId then sends one transaction and reads back a string. The Connection passes the binder from
 * the service callback to the waiting caller through a one-slot queue. The binding is released in
 * a finally block, whether the read succeeds, fails or times out.
 */
package com.alvotra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id by binding to the Play services identifier service and asking
 * its binder directly. Blocks, so it must run off the main thread; fails with an exception when
 * Play services is missing or does not answer.
 */
final class AdvertisingIdProvider {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * readId sends this code with SERVICE_DESCRIPTOR as the interface token; together they select
     * the remote call.
     */
    private static final int TRANSACTION_GET_ID = 1;
    /**
     * Upper bound on the wait for the binder; after 10 seconds without one, getAdvertisingId
     * throws IOException.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private AdvertisingIdProvider() {
    }

    static AdvertisingId getAdvertisingId(Context context)
            throws PackageManager.NameNotFoundException, IOException, InterruptedException, RemoteException {
        // ServiceConnection callbacks arrive on the main thread, so blocking here in poll would
        // stop onServiceConnected from ever running, and the wait would always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot read the advertising id on the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed.
        context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);

        Connection connection = new Connection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICES_PACKAGE);
        // A false return means nothing was bound, so this throws before the try block whose
        // finally unbinds.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Can not bind to the advertising id service");
        }
        try {
            // poll returns null on timeout, which becomes the IOException below.
            IBinder binder = connection.binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("The advertising id service did not connect");
            }
            return new AdvertisingId(readId(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * Writes the interface token and sends the call with flags 0, which waits for the reply. It
     * rethrows any exception the service wrote, then returns the id string.
     */
    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // The reply starts with an exception header, so it must be consumed before readString
            // can reach the id.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * Capacity 1 makes offer return false instead of blocking when a second connection
         * callback arrives; the extra binder is dropped.
         */
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                binders.offer(service);
            }
        }

        /**
         * No action is needed: a binder that died makes transact throw RemoteException to the
         * caller.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    static final class AdvertisingId {
        private final String id;

        AdvertisingId(String id) {
            this.id = id;
        }

        String getId() {
            return id;
        }
    }
}

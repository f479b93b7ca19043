/*
 * Defines a Binder IPC contract for a push service, with a stub and a proxy that carry it across
 * processes. A client turns an IBinder into a PushServiceAidl with asInterface: in the same
 * process it gets the stub object itself, otherwise a proxy that marshals each call into a Parcel
 * under a numbered transaction code. The service side subclasses PushServiceStub, whose onTransact
 * unmarshals the Parcel in the same order and calls the matching method. Codes 1 to 7 map to
 * register, isRegistered, bindAccount, cancelBindAccount, reportInfo, sendMessage and
 * isServiceAlive, and both sides must agree on the code, the argument order and the descriptor.
 */
package com.netease.pushservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method declares RemoteException because a proxy call can fail in transit. The Map
 * parameters are raw, so their values must be types that Parcel.writeMap can write.
 */
public interface PushServiceAidl extends IInterface {

    void register(String msgId, String domain, String productKey,
                  String productVersion, Map extMap) throws android.os.RemoteException;

    boolean isRegistered(String domain) throws android.os.RemoteException;

    /**
     * isLogin crosses the process boundary as an int, 1 for true and 0 for false, because the stub
     * reads it back with readInt.
     */
    void bindAccount(String msgId, String alias, String domain,
                     String productKey, String productVersion, String signature, String nonce, String expireTime, boolean isLogin, Map extMap)
            throws android.os.RemoteException;

    void cancelBindAccount(String msgId, String domain,
                           String alias) throws android.os.RemoteException;

    void reportInfo(String msgId, String domain, Map extMap)
            throws android.os.RemoteException;

    void sendMessage(String type, String additionalData, Map data)
            throws android.os.RemoteException;

    boolean isServiceAlive() throws android.os.RemoteException;

    /**
     * Service-side base class: a subclass supplies the seven methods, and the Binder framework
     * calls onTransact whenever a proxy transacts with it.
     */
    public static abstract class PushServiceStub extends Binder implements
            PushServiceAidl {

        /**
         * Interface token that each proxy call writes first and onTransact checks with
         * enforceInterface; both ends must use this exact string, or the check throws
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.netease.pushservice.core.a";

        public PushServiceStub() {
            // attachInterface records this object under DESCRIPTOR, so queryLocalInterface in
            // asInterface can find it when the caller and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PushServiceAidl asInterface(IBinder obj) {

            // A null binder, for example before any connection exists, yields null rather than a
            // proxy.
            if ((obj == null))
                return null;

            // queryLocalInterface returns the local object only when the binder lives in this
            // process.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);

            if ((iIn != null) && (iIn instanceof PushServiceAidl))
                return (PushServiceAidl) iIn;

            // The binder is remote, so it is wrapped and each call is marshalled through transact.
            return new PushServiceProxy(obj);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            // Each case reads its arguments in exactly the order the proxy wrote them. Reading one
            // value too many or too few shifts every later field.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered
                // without an enforceInterface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // Rejects a Parcel whose token differs from DESCRIPTOR before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    String arg3 = data.readString();
                    // readHashMap rebuilds the map with this class's loader, which is only needed
                    // when values are custom Parcelable or Serializable types.
                    Map arg4 = data.readHashMap(this.getClass().getClassLoader());
                    this.register(arg0, arg1, arg2, arg3, arg4);
                    // writeNoException writes the success header that the proxy's readException
                    // expects to find first in the reply.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean result = this.isRegistered(arg0);
                    reply.writeNoException();
                    // Booleans go back as the int 1 or 0, placed after the exception header.
                    reply.writeInt((result ? 1 : 0));
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    String arg3 = data.readString();
                    String arg4 = data.readString();
                    String arg5 = data.readString();
                    String arg6 = data.readString();
                    String arg7 = data.readString();
                    // Any nonzero int counts as true; the proxy writes only 1 or 0.
                    boolean arg8 = (0 != data.readInt());
                    Map arg9 = data.readHashMap(this.getClass().getClassLoader());
                    bindAccount(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    this.cancelBindAccount(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    Map arg2 = data.readHashMap(this.getClass().getClassLoader());
                    this.reportInfo(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    Map arg2 = data.readHashMap(this.getClass().getClassLoader());
                    this.sendMessage(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isServiceAlive();
                    reply.writeNoException();
                    reply.writeInt((result ? 1 : 0));
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling, which returns false for codes it
            // does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a remote binder. Each method follows one pattern: obtain
         * two parcels, write the token and the arguments, transact synchronously, read the
         * exception header and any result, then recycle both parcels.
         */
        private static class PushServiceProxy implements PushServiceAidl {

            private IBinder obj;

            PushServiceProxy(IBinder obj) {
                this.obj = obj;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this proxy.
                return this.obj;
            }

            @Override
            public void register(String msgId, String domain, String productKey, String productVersion, Map extMap)
                    throws RemoteException {
                // Both parcels come from the pool and go back to it in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(domain);
                    _data.writeString(productKey);
                    _data.writeString(productVersion);
                    _data.writeMap(extMap);
                    // Flags 0 makes a blocking two-way call, so the reply is filled before
                    // transact returns.
                    this.obj.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the service side wrote into the reply
                    // header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRegistered(String domain) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(domain);
                    this.obj.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int maps to true, matching the stub's 1 or 0 encoding.
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public void bindAccount(String msgId, String alias, String domain, String productKey, String productVersion, String signature, String nonce, String expireTime, boolean isLogin, Map extMap)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(alias);
                    _data.writeString(domain);
                    _data.writeString(productKey);
                    _data.writeString(productVersion);
                    _data.writeString(signature);
                    _data.writeString(nonce);
                    _data.writeString(expireTime);
                    // Written as an int so the stub's readInt at the same position decodes it.
                    _data.writeInt(isLogin ? 1 : 0);
                    // The map has to come after the eight strings and the int, because that is
                    // where the stub's readHashMap expects it.
                    _data.writeMap(extMap);
                    this.obj.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Arguments are written by position, so the stub hands them to cancelBindAccount as
             * its first, second and third parameters.
             */
            @Override
            public void cancelBindAccount(String msgId, String domain, String alias) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(domain);
                    _data.writeString(alias);
                    this.obj.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportInfo(String msgId, String domain, Map extMap)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    _data.writeString(domain);
                    _data.writeMap(extMap);
                    this.obj.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String to, String appKey, Map data)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The two strings and the map take the positions that stub case 6 reads as the
                    // first, second and third arguments of sendMessage.
                    _data.writeString(to);
                    _data.writeString(appKey);
                    _data.writeMap(data);
                    this.obj.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isServiceAlive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 7 carries only the token; the reply holds the exception header and one
                    // int.
                    obj.transact(7, _data, _reply, 0);
                    _reply.readException();
                    result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }

    }

}

/*
 * Declares a card-handling interface that is called across processes through Android Binder, with
 * a local Stub side, a remote Proxy side and a Default side that does nothing. A caller gets an
 * ICHandler from Stub.asInterface. For a remote binder, each Proxy method writes the interface
 * token and its arguments into a Parcel and sends them under a fixed transaction code.
 * Stub.onTransact reads them back in the same order, calls the implementation and writes an
 * exception marker, the int result and any output arrays or Apdu. The Proxy then copies those
 * outputs back into the caller's own objects. If the remote side does not handle a code, the Proxy
 * hands the call to a process-wide default implementation, if one was registered.
 */
package com.melmerio.appsdk.api.cards;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melmerio.appsdk.api.struct.Apdu;

public interface ICHandler extends IInterface {

    /**
     * Base class for the service side: a subclass implements the ICHandler methods, and this class
     * turns incoming Binder transactions into calls on them. It also builds the client-side Proxy
     * for binders from other processes.
     */
    public static abstract class Stub extends Binder implements ICHandler {
        /**
         * Every request starts with this token, and onTransact checks it with enforceInterface
         * before it reads any argument. It is also the reply to the framework's
         * INTERFACE_TRANSACTION query, so both sides must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.melmerio.appsdk.api.cards.ICHandler";

        /**
         * Transaction codes per method, sent by the proxy and dispatched on by onTransact. They
         * must match the numbers of the service on the other side.
         */
        static final int TRANSACTION_IcCardSetAutoResp = 14;

        static final int TRANSACTION_IccDetectOut_Api = 2;
        static final int TRANSACTION_IccDetect_Api = 1;
        static final int TRANSACTION_IccGetCardType_Api = 6;
        static final int TRANSACTION_IccInit_Api = 3;
        static final int TRANSACTION_IccIsoCommand_Api = 5;
        static final int TRANSACTION_IccPowerOff_Api = 4;
        static final int TRANSACTION_Mem4442IccGetPwdCount_Api = 13;
        static final int TRANSACTION_MemIccCheck_Api = 9;
        static final int TRANSACTION_MemIccPowerOff_Api = 7;
        static final int TRANSACTION_MemIccPowerOn_Api = 8;
        static final int TRANSACTION_MemIccPwdProc_Api = 12;
        static final int TRANSACTION_MemIccReadData_Api = 10;
        static final int TRANSACTION_MemIccWriteData_Api = 11;

        /**
         * Client-side ICHandler that forwards each call to the remote binder. Each method fills
         * its request Parcel in exactly the order the matching onTransact case reads it. Changing
         * the order or the types on only one side shifts every later field.
         */
        private static class Proxy implements ICHandler {
            /**
             * Static and shared by all Proxy instances in the process. It is written only through
             * Stub.setDefaultImpl and read only when transact returns false.
             */
            public static ICHandler sDefaultImpl;
            /**
             * The binder obtained in asInterface. Every call is sent through it, and asBinder
             * hands it back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int IccDetect_Api(int CardNo) throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in the finally block.
                // This happens even when the call returns early through the default implementation
                // or a RemoteException escapes.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    // transact returns false when the receiving side does not handle this code.
                    // Only then is the registered default used. With no default, the code falls
                    // through and reads whatever the reply holds.
                    if (!this.mRemote.transact(Stub.TRANSACTION_IccDetect_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().IccDetect_Api(CardNo);
                        }
                    }
                    // The server writes its exception marker before the result, so readException
                    // must come first. It rethrows on this side any exception the server reported,
                    // and the int result is never read in that case.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int IccDetectOut_Api(int CardNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    // The same pattern as IccDetect_Api: one int argument and one int result, with
                    // the default implementation used only when the code was not handled.
                    if (!this.mRemote.transact(Stub.TRANSACTION_IccDetectOut_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().IccDetectOut_Api(CardNo);
                        }
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int IccInit_Api(int CardNo, int VccMode, byte[] RstBuf, byte[] Rlen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    _data.writeInt(VccMode);
                    // Only the lengths of RstBuf and Rlen are sent, never their contents, with -1
                    // standing for null. For example, a 32-byte RstBuf sends 32, and the server
                    // gives the implementation a new zero-filled byte[32] to fill.
                    if (RstBuf == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(RstBuf.length);
                    }
                    if (Rlen == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(Rlen.length);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_IccInit_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().IccInit_Api(CardNo, VccMode, RstBuf, Rlen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // readByteArray copies the returned bytes into the caller's own arrays, so the
                    // caller sees the output in place. The reads must follow the server's write
                    // order, RstBuf first and then Rlen.
                    _reply.readByteArray(RstBuf);
                    _reply.readByteArray(Rlen);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void IccPowerOff_Api(int CardNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    // Reads the reply when the call was handled, or when no default exists.
                    // Otherwise the default handles the call and the empty reply is never read.
                    if (this.mRemote.transact(Stub.TRANSACTION_IccPowerOff_Api, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().IccPowerOff_Api(CardNo);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void IccIsoCommand_Api(int CardNo, Apdu apdu) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    // A leading 1 or 0 tells the server whether an Apdu follows, so a null apdu
                    // can be sent and read back as null.
                    if (apdu != null) {
                        _data.writeInt(1);
                        apdu.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(Stub.TRANSACTION_IccIsoCommand_Api, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The server echoes the same marker after the call. When it is nonzero,
                        // the caller's Apdu is overwritten in place with the state the server left
                        // it in, so this acts as both input and output.
                        if (_reply.readInt() != 0) {
                            apdu.readFromParcel(_reply);
                        }
                    } else {
                        // The default gets the caller's original apdu, and any change it makes to
                        // that object is what the caller sees.
                        Stub.getDefaultImpl().IccIsoCommand_Api(CardNo, apdu);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int IccGetCardType_Api() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments are sent beyond the interface token, and only the int result
                    // comes back.
                    if (!this.mRemote.transact(Stub.TRANSACTION_IccGetCardType_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().IccGetCardType_Api();
                        }
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccPowerOff_Api(byte CardNo, byte CardType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The card number and type go over as single bytes with writeByte. The server
                    // reads them back with two readByte calls in the same order.
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccPowerOff_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccPowerOff_Api(CardNo, CardType);
                        }
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccPowerOn_Api(byte CardNo, byte CardType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    // The request has the same layout as MemIccPowerOff_Api and differs only in
                    // its transaction code, so the code alone selects the operation on the server.
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccPowerOn_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccPowerOn_Api(CardNo, CardType);
                        }
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccCheck_Api(byte CardNo, byte CardType, int InitFlag, byte[] OutBufHex, int OutLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    _data.writeInt(InitFlag);
                    // Unlike IccInit_Api, the full contents of OutBufHex are sent here. The server
                    // rebuilds the array with createByteArray, so the buffer serves as both input
                    // and output.
                    _data.writeByteArray(OutBufHex);
                    _data.writeInt(OutLen);
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccCheck_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccCheck_Api(CardNo, CardType, InitFlag, OutBufHex, OutLen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // The server writes the array back after its call, and its bytes are copied
                    // into the caller's OutBufHex. OutLen itself is sent only one way and is never
                    // returned.
                    _reply.readByteArray(OutBufHex);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccReadData_Api(byte CardNo, byte CardType, int StartAddr, int ReadLen, byte[] OutBufHex, int OutLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    _data.writeInt(StartAddr);
                    _data.writeInt(ReadLen);
                    // The buffer is sent in full, between ReadLen and OutLen. The server reads the
                    // fields in exactly this order: card number, type, start address, read length,
                    // buffer, out length.
                    _data.writeByteArray(OutBufHex);
                    _data.writeInt(OutLen);
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccReadData_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccReadData_Api(CardNo, CardType, StartAddr, ReadLen, OutBufHex, OutLen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(OutBufHex);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccWriteData_Api(byte CardNo, byte CardType, byte[] WriteBuf, int StartAddr, int WriteLen, byte[] OutBufHex, int OutLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    // WriteBuf is sent with its contents, while OutBufHex below travels only as a
                    // length. On the server, WriteBuf is an input only and OutBufHex is a new
                    // output array.
                    _data.writeByteArray(WriteBuf);
                    _data.writeInt(StartAddr);
                    _data.writeInt(WriteLen);
                    // -1 marks a null OutBufHex, and the server then passes null to the
                    // implementation instead of allocating an array.
                    if (OutBufHex == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(OutBufHex.length);
                    }
                    _data.writeInt(OutLen);
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccWriteData_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccWriteData_Api(CardNo, CardType, WriteBuf, StartAddr, WriteLen, OutBufHex, OutLen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(OutBufHex);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int MemIccPwdProc_Api(byte CardNo, byte CardType, int CheckOrModify, byte[] OldPwd, byte[] NewPwd, byte[] OutBufHex, int OutLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByte(CardNo);
                    _data.writeByte(CardType);
                    _data.writeInt(CheckOrModify);
                    // Both password arrays are sent with their contents and are not read back.
                    // Only OutBufHex, sent as a length, returns data.
                    _data.writeByteArray(OldPwd);
                    _data.writeByteArray(NewPwd);
                    if (OutBufHex == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(OutBufHex.length);
                    }
                    _data.writeInt(OutLen);
                    if (!this.mRemote.transact(Stub.TRANSACTION_MemIccPwdProc_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().MemIccPwdProc_Api(CardNo, CardType, CheckOrModify, OldPwd, NewPwd, OutBufHex, OutLen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(OutBufHex);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int Mem4442IccGetPwdCount_Api(byte[] OutBufHex, int OutLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // This call sends no card number or type, only the output buffer length
                    // followed by OutLen.
                    if (OutBufHex == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(OutBufHex.length);
                    }
                    _data.writeInt(OutLen);
                    if (!this.mRemote.transact(Stub.TRANSACTION_Mem4442IccGetPwdCount_Api, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().Mem4442IccGetPwdCount_Api(OutBufHex, OutLen);
                        }
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(OutBufHex);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int IcCardSetAutoResp(int CardNo, int autoResp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(CardNo);
                    _data.writeInt(autoResp);
                    // Two plain ints go in and one int comes back. It has the highest transaction
                    // code in the set.
                    if (!this.mRemote.transact(Stub.TRANSACTION_IcCardSetAutoResp, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().IcCardSetAutoResp(CardNo, autoResp);
                        }
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR. A later queryLocalInterface in the same process
         * then returns this object directly instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder lives in
         * this process and was registered under DESCRIPTOR, which skips all parceling. Otherwise
         * it wraps the binder in a new Proxy.
         */
        public static ICHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The instanceof check guards against a local interface registered under the same
            // descriptor but of another type. Such a binder falls through to a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ICHandler)) {
                return (ICHandler) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each case checks the token, reads the arguments in
         * the order the Proxy wrote them, calls the implementation and writes writeNoException
         * followed by the outputs. Returning true tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Apdu apdu;
            // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with the
            // token alone, and no enforceInterface check applies to it.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_IccDetect_Api:
                        // enforceInterface throws if the request's token differs from DESCRIPTOR,
                        // so a parcel meant for another interface is rejected before any of its
                        // fields are read.
                        data.enforceInterface(DESCRIPTOR);
                        int detectResult = IccDetect_Api(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(detectResult);
                        return true;
                    case TRANSACTION_IccDetectOut_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int detectOutResult = IccDetectOut_Api(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(detectOutResult);
                        return true;
                    case TRANSACTION_IccInit_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int initCardNo = data.readInt();
                        int vccMode = data.readInt();
                        int rstBufLength = data.readInt();
                        // The client sent only a length, so a new zero-filled array of that size
                        // is made here, or null for any negative length. For example, 16 gives a
                        // byte[16] that the implementation fills.
                        byte[] rstBuf = rstBufLength < 0 ? null : new byte[rstBufLength];
                        int rlenLength = data.readInt();
                        byte[] rlen = rlenLength < 0 ? null : new byte[rlenLength];
                        int initResult = IccInit_Api(initCardNo, vccMode, rstBuf, rlen);
                        reply.writeNoException();
                        reply.writeInt(initResult);
                        // The arrays are written after the result and in argument order, matching
                        // the Proxy's readInt and then its two readByteArray calls.
                        reply.writeByteArray(rstBuf);
                        reply.writeByteArray(rlen);
                        return true;
                    case TRANSACTION_IccPowerOff_Api:
                        data.enforceInterface(DESCRIPTOR);
                        IccPowerOff_Api(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_IccIsoCommand_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int isoCardNo = data.readInt();
                        // Reads the marker the Proxy wrote. 0 means no Apdu follows and the
                        // implementation receives null.
                        if (data.readInt() != 0) {
                            apdu = Apdu.CREATOR.createFromParcel(data);
                        } else {
                            apdu = null;
                        }
                        IccIsoCommand_Api(isoCardNo, apdu);
                        reply.writeNoException();
                        if (apdu != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks this as a reply value. The flag
                            // 1 ahead of it lets the Proxy know an Apdu follows, and it reads that
                            // Apdu into the caller's object.
                            apdu.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_IccGetCardType_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int cardTypeResult = IccGetCardType_Api();
                        reply.writeNoException();
                        reply.writeInt(cardTypeResult);
                        return true;
                    case TRANSACTION_MemIccPowerOff_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int powerOffResult = MemIccPowerOff_Api(data.readByte(), data.readByte());
                        reply.writeNoException();
                        reply.writeInt(powerOffResult);
                        return true;
                    case TRANSACTION_MemIccPowerOn_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int powerOnResult = MemIccPowerOn_Api(data.readByte(), data.readByte());
                        reply.writeNoException();
                        reply.writeInt(powerOnResult);
                        return true;
                    case TRANSACTION_MemIccCheck_Api:
                        data.enforceInterface(DESCRIPTOR);
                        byte checkCardNo = data.readByte();
                        byte checkCardType = data.readByte();
                        int initFlag = data.readInt();
                        // createByteArray makes a new array holding the bytes the client sent, or
                        // null if the client sent a null array. The implementation may change it,
                        // and it is written back after the result.
                        byte[] checkOutBuf = data.createByteArray();
                        int checkOutLen = data.readInt();
                        int checkResult = MemIccCheck_Api(checkCardNo, checkCardType, initFlag, checkOutBuf, checkOutLen);
                        reply.writeNoException();
                        reply.writeInt(checkResult);
                        reply.writeByteArray(checkOutBuf);
                        return true;
                    case TRANSACTION_MemIccReadData_Api:
                        data.enforceInterface(DESCRIPTOR);
                        byte readCardNo = data.readByte();
                        byte readCardType = data.readByte();
                        int readStartAddr = data.readInt();
                        int readLen = data.readInt();
                        byte[] readOutBuf = data.createByteArray();
                        int readOutLen = data.readInt();
                        int readResult = MemIccReadData_Api(readCardNo, readCardType, readStartAddr, readLen, readOutBuf, readOutLen);
                        reply.writeNoException();
                        reply.writeInt(readResult);
                        reply.writeByteArray(readOutBuf);
                        return true;
                    case TRANSACTION_MemIccWriteData_Api:
                        data.enforceInterface(DESCRIPTOR);
                        byte writeCardNo = data.readByte();
                        byte writeCardType = data.readByte();
                        // WriteBuf arrives with its contents. It is read before the start address
                        // and length because the Proxy wrote it first.
                        byte[] writeBuf = data.createByteArray();
                        int writeStartAddr = data.readInt();
                        int writeLen = data.readInt();
                        int writeOutBufLength = data.readInt();
                        // The output buffer is sized from the sent length, just as in IccInit_Api.
                        // Only this array is returned, and WriteBuf is not.
                        byte[] writeOutBuf = writeOutBufLength < 0 ? null : new byte[writeOutBufLength];
                        int writeOutLen = data.readInt();
                        int writeResult = MemIccWriteData_Api(writeCardNo, writeCardType, writeBuf, writeStartAddr, writeLen, writeOutBuf, writeOutLen);
                        reply.writeNoException();
                        reply.writeInt(writeResult);
                        reply.writeByteArray(writeOutBuf);
                        return true;
                    case TRANSACTION_MemIccPwdProc_Api:
                        data.enforceInterface(DESCRIPTOR);
                        byte pwdCardNo = data.readByte();
                        byte pwdCardType = data.readByte();
                        int checkOrModify = data.readInt();
                        byte[] oldPwd = data.createByteArray();
                        byte[] newPwd = data.createByteArray();
                        int pwdOutBufLength = data.readInt();
                        byte[] pwdOutBuf = pwdOutBufLength < 0 ? null : new byte[pwdOutBufLength];
                        int pwdOutLen = data.readInt();
                        int pwdResult = MemIccPwdProc_Api(pwdCardNo, pwdCardType, checkOrModify, oldPwd, newPwd, pwdOutBuf, pwdOutLen);
                        reply.writeNoException();
                        reply.writeInt(pwdResult);
                        reply.writeByteArray(pwdOutBuf);
                        return true;
                    case TRANSACTION_Mem4442IccGetPwdCount_Api:
                        data.enforceInterface(DESCRIPTOR);
                        int pwdCountBufLength = data.readInt();
                        byte[] pwdCountBuf = pwdCountBufLength < 0 ? null : new byte[pwdCountBufLength];
                        // Java evaluates arguments left to right, so data.readInt() here reads
                        // OutLen after the buffer length above. This matches the Proxy's write
                        // order.
                        int pwdCountResult = Mem4442IccGetPwdCount_Api(pwdCountBuf, data.readInt());
                        reply.writeNoException();
                        reply.writeInt(pwdCountResult);
                        reply.writeByteArray(pwdCountBuf);
                        return true;
                    case TRANSACTION_IcCardSetAutoResp:
                        data.enforceInterface(DESCRIPTOR);
                        int autoRespResult = IcCardSetAutoResp(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(autoRespResult);
                        return true;
                    default:
                        // Any other code goes to Binder's own handling, which handles the
                        // framework's built-in codes. For unknown codes it returns false, and that
                        // false is what makes a Proxy use its default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * The default can be set only once per process. The call returns false if one is already
         * set or if impl is null, and the first value set stays in place.
         */
        public static boolean setDefaultImpl(ICHandler impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        /**
         * Returns the shared default, or null when none has been set. Every Proxy checks it only
         * after transact returns false.
         */
        public static ICHandler getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    int IccDetectOut_Api(int CardNo) throws RemoteException;

    int IccDetect_Api(int CardNo) throws RemoteException;

    int IccGetCardType_Api() throws RemoteException;

    /**
     * RstBuf and Rlen are outputs only. Their lengths go to the server, and the filled bytes are
     * copied back into these same arrays.
     */
    int IccInit_Api(int CardNo, int VccMode, byte[] RstBuf, byte[] Rlen) throws RemoteException;

    /**
     * apdu is both input and output. It may be null, and when it is not, the caller's object holds
     * the server's version after the call.
     */
    void IccIsoCommand_Api(int CardNo, Apdu apdu) throws RemoteException;

    void IccPowerOff_Api(int CardNo) throws RemoteException;

    int IcCardSetAutoResp(int CardNo, int autoResp) throws RemoteException;

    /**
     * OutBufHex is output only and is sized by the caller. The server never sees its initial
     * contents.
     */
    int Mem4442IccGetPwdCount_Api(byte[] OutBufHex, int OutLen) throws RemoteException;

    int MemIccCheck_Api(byte CardNo, byte CardType, int InitFlag, byte[] OutBufHex, int OutLen) throws RemoteException;

    int MemIccPowerOff_Api(byte CardNo, byte CardType) throws RemoteException;

    int MemIccPowerOn_Api(byte CardNo, byte CardType) throws RemoteException;

    int MemIccPwdProc_Api(byte CardNo, byte CardType, int CheckOrModify, byte[] OldPwd, byte[] NewPwd, byte[] OutBufHex, int OutLen) throws RemoteException;

    int MemIccReadData_Api(byte CardNo, byte CardType, int StartAddr, int ReadLen, byte[] OutBufHex, int OutLen) throws RemoteException;

    int MemIccWriteData_Api(byte CardNo, byte CardType, byte[] WriteBuf, int StartAddr, int WriteLen, byte[] OutBufHex, int OutLen) throws RemoteException;

    /**
     * An implementation that returns 0 from every int method and does nothing in the void ones. It
     * has no binder behind it.
     */
    public static class Default implements ICHandler {
        @Override
        public int IccDetect_Api(int CardNo) throws RemoteException {
            return 0;
        }

        @Override
        public int IccDetectOut_Api(int CardNo) throws RemoteException {
            return 0;
        }

        @Override
        public int IccInit_Api(int CardNo, int VccMode, byte[] RstBuf, byte[] Rlen) throws RemoteException {
            return 0;
        }

        @Override
        public void IccPowerOff_Api(int CardNo) throws RemoteException {
        }

        @Override
        public void IccIsoCommand_Api(int CardNo, Apdu apdu) throws RemoteException {
        }

        @Override
        public int IccGetCardType_Api() throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccPowerOff_Api(byte CardNo, byte CardType) throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccPowerOn_Api(byte CardNo, byte CardType) throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccCheck_Api(byte CardNo, byte CardType, int InitFlag, byte[] OutBufHex, int OutLen) throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccReadData_Api(byte CardNo, byte CardType, int StartAddr, int ReadLen, byte[] OutBufHex, int OutLen) throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccWriteData_Api(byte CardNo, byte CardType, byte[] WriteBuf, int StartAddr, int WriteLen, byte[] OutBufHex, int OutLen) throws RemoteException {
            return 0;
        }

        @Override
        public int MemIccPwdProc_Api(byte CardNo, byte CardType, int CheckOrModify, byte[] OldPwd, byte[] NewPwd, byte[] OutBufHex, int OutLen) throws RemoteException {
            return 0;
        }

        @Override
        public int Mem4442IccGetPwdCount_Api(byte[] OutBufHex, int OutLen) throws RemoteException {
            return 0;
        }

        @Override
        public int IcCardSetAutoResp(int CardNo, int autoResp) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because this object has no binder of its own and cannot be sent to
            // another process.
            return null;
        }
    }
}

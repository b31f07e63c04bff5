/*
 * Drives one GlnkChannel session to a device. A factory or connect() stores the device map and
 * listener and queues send tasks; reconnect() then opens the channel on an io thread with a 10 s
 * connect timer. The library's auth, disconnect and IO callbacks and both timers only post codes
 * to ConnectHandler. That handler decides between reopening, reporting onSuccess or onFail on the
 * current callback, and stop(). Tasks go out one at a time, each under its own 10 s reply timer,
 * and callback is rebound to each task's listener as it is sent. When AppFlags.pending is set, a
 * customer-code query is queued first, and ordinary tasks are refused with -10003 unless the
 * stored code is G0006.
 */
package com.taltalia.bell.channel2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.codec.AppFlags;
import com.taltalia.bell.db.DeviceDao;
import com.taltalia.bell.utils.EmitterErrors;
import com.taltalia.bell.utils.SettingsPrefs;
import com.taltalia.bell.utils.XorCipher;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class DeviceConnector extends DataSourceListener2 {
    /**
     * A reply exactly equal to these four zero bytes is dropped in onIOCtrl and onIOCtrlByManu, so
     * it never completes a task.
     */
    private static final byte[] EMPTY_DATA = new byte[]{0, 0, 0, 0};

    private int channel;
    private boolean encrypt;
    /**
     * Last value from onPermision; onAuthorized compares it with 4096 to choose between -10005 and
     * -10004 when the result is 2.
     */
    private int permission;
    private CustomerCodeListener customerCodeListener;
    private HashMap<String, Object> deviceParams;
    /**
     * Listener of the task now in flight; sendNextTask overwrites it with each task's listener,
     * and every ConnectHandler outcome reports to it.
     */
    private DeviceCheckListener callback;
    /**
     * Caller listener kept from connect(), so the customer-code query can report its failure there
     * after callback has been rebound.
     */
    private DeviceCheckListener lastCallback;
    /**
     * Connect timer from openChannel; onAuthorized and the failure paths dispose it so a late
     * timer does not post code 0.
     */
    private Disposable timeoutDisposable;
    /**
     * Reply timer of the task in flight; ConnectHandler case 3 treats null as no task waiting and
     * ignores the reply.
     */
    private Disposable sendTimeoutDisposable;

    /**
     * Counts offline reopens in onDisconnected; it starts at 1 and is never reset, so one instance
     * gets at most 10 such reopens.
     */
    private int retryCount = 1;
    private boolean autoRetry = false;
    /**
     * Set only by stop(); once true, ConnectHandler stops calling the callback, though queued
     * messages still run.
     */
    private boolean released = false;
    private GlnkChannel glnkChannel = null;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created on the constructing thread's looper, so every library and timer event is handled on
     * that one thread.
     */
    private ConnectHandler handler = new ConnectHandler(this);
    /**
     * FIFO of pending sends; the head stays queued while in flight and is removed only in
     * ConnectHandler case 3.
     */
    private Queue<SendTask> taskQueue = new LinkedList<>();
    /**
     * When true, openChannel calls setAuthMode(0) and onConnected starts sending at once instead
     * of waiting for onAuthorized.
     */
    private boolean authMode = false;
    /**
     * retryAttempt counts opens in the current reconnect() cycle; timeouts reopen only while it is
     * below maxRetries, so the default 1 allows no extra attempt and 3 allows two.
     */
    private int maxRetries = 1;
    private int retryAttempt = 1;

    public interface CustomerCodeListener {
        void onCustomerCode(String customCode);
    }

    public void setAuthMode(boolean authMode) {
        this.authMode = authMode;
    }

    public void setCustomerCodeListener(CustomerCodeListener customerCodeListener) {
        this.customerCodeListener = customerCodeListener;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Holds the connector weakly so a pending message does not keep it alive; once it is
     * collected, messages are dropped.
     */
    private static class ConnectHandler extends Handler {
        private final WeakReference<DeviceConnector> owner;

        private ConnectHandler(DeviceConnector connector) {
            owner = new WeakReference<>(connector);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceConnector connector = owner.get();
            if (connector == null) return;
            switch (msg.what) {
                // Closing the channel also clears every disposable, so no stale timer survives a
                // reopen; past the retry budget onFail(0) is reported.
                case 0: //connect timeout
                    Logger.i("connect device time out");
                    connector.closeChannel();
                    if(connector.retryAttempt < connector.maxRetries){
                        connector.retryAttempt++;
                        connector.openChannel(connector.deviceParams,connector.channel,connector.encrypt);
                        return;
                    }
                    if (!connector.released)
                        connector.callback.onFail(0);
                    break;
                // Reached from a disconnect or a failed start(); both timers are cancelled before
                // stop() releases the channel and queue.
                case 2: // task fail
                    Logger.i("task fail");
                    if (connector.timeoutDisposable != null && !connector.timeoutDisposable.isDisposed())
                        connector.timeoutDisposable.dispose();
                    if (connector.sendTimeoutDisposable != null && !connector.sendTimeoutDisposable.isDisposed())
                        connector.sendTimeoutDisposable.dispose();
                    if (!connector.released)
                        connector.callback.onFail(2);
                    connector.stop();
                    break;
                // Posted 2 s after an offline disconnect; stop() removes it so a stopped connector
                // does not reopen.
                case -3:
                    Logger.i("offline retry");
                    connector.openChannel(connector.deviceParams,connector.channel, connector.encrypt);
                    break;
                // A reply, with arg1 holding the IOCtrl type (0 for manu data) and obj the raw
                // bytes. The head is polled only when its encrypt flag is false, then the next
                // task is sent; an empty queue makes sendNextTask call stop().
                case 3:  // onIOCtrl
                    if (connector.sendTimeoutDisposable == null) {
                        //没有发送任务却收到了回复
                        return;
                    }
                    Logger.i("send data success");
                    connector.sendTimeoutDisposable.dispose();
                    connector.sendTimeoutDisposable = null;
                    if (!connector.released)
                        connector.callback.onSuccess(msg.arg1, msg.obj);
                    if (!connector.taskQueue.isEmpty()&&!connector.taskQueue.element().encrypt) connector.taskQueue.poll();
                    connector.sendNextTask();
                    break;
                // Same retry rule as case 0 with code 1; a reopen sends the head task again
                // because it was never polled.
                case 1: // send data timeout
                    Logger.d("send data time out");
                    connector.closeChannel();
                    if(connector.retryAttempt < connector.maxRetries){
                        connector.retryAttempt++;
                        connector.openChannel(connector.deviceParams,connector.channel,connector.encrypt);
                        return;
                    }
                    if (!connector.released)
                        connector.callback.onFail(1);
                    break;
                // Posted by reconnect() or sendNextTask while AppFlags.pending is set and the
                // stored customer code is not G0006.
                case -10003: //client is isolated
                    Logger.e("客户隔离鉴权失败");
                    if (!connector.released)
                        connector.callback.onFail(msg.what);
                    connector.stop();
                    break;
                // From onAuthorized: -10004 or -10005 for result 2, split on permission 4096, and
                // -2 for any other result besides 1.
                case -10004: //password error
                case -10005:
                case -2:  // auth fail
                    Logger.i("authorize fail: " + (msg.what == -10004 ? "password error" : "other"));
                    if (!connector.released)
                        connector.callback.onFail(msg.what);
                    connector.stop();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One queued send: command -987 goes out as manu data, -100 is the customer-code query, any
     * other value goes through sendData with that command.
     */
    private class SendTask {
        private byte[] data;
        private int command;
        private DeviceCheckListener callback;
        private boolean encrypt;

        private SendTask(byte[] data, boolean encrypt, DeviceCheckListener callback) {
            this.callback = callback;
            this.data = data;
            this.command = -987;
            this.encrypt = encrypt;
        }

        private SendTask(int command, boolean encrypt, byte[] data, DeviceCheckListener callback) {
            this.callback = callback;
            this.data = data;
            this.command = command;
            this.encrypt = encrypt;
        }
    }

    /**
     * Public factories use channel 0 without encryption, queue one task and open the channel at
     * once; the connector then runs on its own.
     */
    public static DeviceConnector create(HashMap<String, Object> deviceParams, byte[] sendCmd, DeviceCheckListener callback) {
        return create(deviceParams, 0, false, sendCmd, callback);
    }

    public static DeviceConnector create(HashMap<String, Object> deviceParams, int command, byte[] sendCmd, DeviceCheckListener callback) {
        return create(deviceParams, 0, false, command, sendCmd, callback);
    }

    private static DeviceConnector create(HashMap<String, Object> deviceParams, int channel, boolean encrypt, byte[] sendCmd, DeviceCheckListener callback) {
        return create(deviceParams, channel, encrypt, -987, sendCmd, callback);
    }

    /**
     * Order matters: connect() may queue the customer-code query first, so it is sent before
     * sendCmd, and reconnect() opens the channel only after both are queued.
     */
    private static DeviceConnector create(HashMap<String, Object> deviceParams, int channel, boolean encrypt, int command, byte[] sendCmd, DeviceCheckListener callback) {
        DeviceConnector connector = new DeviceConnector();
        connector.connect(deviceParams,channel,encrypt,callback);
        connector.enqueue(command, sendCmd, false, callback);
        connector.reconnect();
        return connector;
    }

    public void connect(HashMap<String, Object> deviceParams, boolean encrypt, DeviceCheckListener callback){
        connect(deviceParams, 0, encrypt, callback);
    }

    /**
     * Stores the target and listener without opening anything; reconnect() must follow.
     */
    private void connect(HashMap<String, Object> deviceParams, int channel, boolean encrypt, DeviceCheckListener callback) {
        Logger.i("set device " + deviceParams.get("_gid") + " channel: " + channel + " encrypt: " + encrypt);
        this.deviceParams = deviceParams;
        this.channel = channel;
        this.encrypt = encrypt;
        this.callback = callback;
        this.lastCallback = callback;
        // With pending set and no stored customer code, the -100 query is placed ahead of any
        // later task.
        if (AppFlags.pending && DeviceDao.getReserve1(deviceParams) == null) {
            // 客户定制号未知时先查询客户定制号
            Logger.i("开始查询客户定制号");
            enqueue(-100, new PacketBuilder.SimplePacket().toBytes(), false, new DeviceCheckListener() {
                @Override
                public void onFail(int errorCode) {
                    lastCallback.onFail(errorCode);
                }

                @Override
                public void onSuccess(int type, Object data) {
                    // An empty reply text falls back to G0006; the code is then stored in
                    // deviceParams and through DeviceDao and handed to customerCodeListener.
                    String result = new DeviceVersionApi.StringResponse((byte[]) data).getText();
                    if (TextUtils.isEmpty(result)) {
                        Logger.d("查询到客户定制号为空! 使用默认中性定制号");
                        result = "G0006";
                    }
                    Logger.i("客户定制号: " + result);
                    deviceParams.put("_reserve1", result);
                    DeviceDao.updateReserve1ByDevice(BellApplication.getInstance().getApplicationContext(), deviceParams, result);
                    if (customerCodeListener != null) customerCodeListener.onCustomerCode(result);
                }
            });
        }
    }

    /**
     * Starts a fresh attempt cycle. It fails at once with -10003 when pending is set and a known
     * code other than G0006 is stored; a null code still opens, so the query task can fetch it.
     */
    public void reconnect() {
        retryAttempt = 1;
        String reserve1 = DeviceDao.getReserve1(deviceParams);
        if (AppFlags.pending && reserve1 != null && !reserve1.equals("G0006")) {
            handler.sendEmptyMessage(-10003);
        } else {
            openChannel(deviceParams, channel, encrypt);
        }
    }

    /**
     * Only queues; nothing is sent until the channel authorizes, or connects in authMode, and
     * sendNextTask reaches the task.
     */
    public void enqueue(byte[] sendCmd, boolean encrypt, DeviceCheckListener callback) {
        SendTask task = new SendTask(sendCmd, encrypt, callback);
        taskQueue.offer(task);
    }

    public void enqueue(int command, byte[] sendCmd, boolean encrypt, DeviceCheckListener callback) {
        SendTask task = new SendTask(command, encrypt, sendCmd, callback);
        taskQueue.offer(task);
    }

    /**
     * 是否自动重连
     *
     * @param autoRetry 是否自动重连
     */
    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    /**
     * Queues a channel-info query whose reply is parsed and saved per device _gid through
     * SettingsPrefs; failures are ignored.
     */
    public void queryChannels() {
        enqueue(PacketBuilder.SubCommandPacket.build(0), false, new DeviceCheckListener() {
            @Override
            public void onSuccess(int type, Object data) {
                DeviceVersionApi.ResponseHeader channelInfo = new DeviceVersionApi.ResponseHeader((byte[]) data);
                Logger.i("channels: " + channelInfo.getChannels());
                Logger.i("cam: " + channelInfo.getCam());
                Logger.i("cctv: " + channelInfo.getCctv());
                SettingsPrefs.getDefault().setDci(String.valueOf(deviceParams.get("_gid")), channelInfo.getCam(), channelInfo.getCctv());
            }

            @Override
            public void onFail(int errorCode) {
            }
        });
    }

    @Override
    public void onPermision(int permission) {
        Logger.i("onPermission : " + permission);
        this.permission = permission;
    }

    /**
     * Result 1 starts the queue, result 2 is a credential failure, and any other value is a
     * general auth failure; the connect timer is cancelled in every case.
     */
    @Override
    public void onAuthorized(int result) {
        super.onAuthorized(result);
        Logger.d("onAuthorized : " + result);
        if (timeoutDisposable != null)
            timeoutDisposable.dispose();
        switch (result) {
            case 1:
                sendNextTask();
                break;
            case 2:
                if(permission==4096)
                    handler.sendEmptyMessage(-10005);
                else // password error
                    handler.sendEmptyMessage(-10004);
                break;
            default:
                handler.sendEmptyMessage(-2);
                break;
        }
    }

    @Override
    public void onConnected(int mode, String ip, int port) {
        Logger.d("onConnected ");
        if (authMode) sendNextTask();
    }

    /**
     * Only errcode -2 with autoRetry on, retryCount at most 10 and work still queued schedules a
     * reopen 2 s later; any other disconnect posts code 2. Example: the eleventh such disconnect
     * sees retryCount 11 and fails.
     */
    @Override
    public void onDisconnected(int errcode) {
        Logger.d("onDisConnected " + errcode);
        if (errcode == -2 && autoRetry && retryCount <= 10 && taskQueue.size() != 0) { //自动重连的情况, 最大重连10次
            Logger.i("offline retry : " + retryCount);
            Logger.i("tasklist size = " + taskQueue.size());
            // Cancelled so the connect timer cannot post code 0 during the 2 s wait.
            if (timeoutDisposable != null) timeoutDisposable.dispose();
            closeChannel();
            retryCount++;
            handler.sendEmptyMessageDelayed(-3, 2000);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onIOCtrlByManu(byte[] data) {
        super.onIOCtrlByManu(data);
        Logger.i("onIOCtrlByManu : " + Arrays.toString(data));
        if(Arrays.equals(data,EMPTY_DATA)){
            Logger.i("useless value");
            return;
        }
        Message msg = Message.obtain();
        msg.obj = data;
        msg.arg1 = 0;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @Override
    public void onIOCtrl(int type, byte[] data) {
        super.onIOCtrl(type, data);
        Logger.i("onIOCtrl :  " + Arrays.toString(data));
        if(Arrays.equals(data,EMPTY_DATA)){
            Logger.i("useless value");
            return;
        }
        Message msg = Message.obtain();
        msg.obj = data;
        msg.arg1 = type;
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Setup and start() run on an io thread, and start() returning nonzero goes to the error path,
     * which posts code 2. A 10 s timer runs in parallel and posts code 0 unless onAuthorized or a
     * close disposes it first.
     */
    private void openChannel(final HashMap<String, Object> deviceParams, final int channel, final boolean encrypt) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // closeChannel nulls the field, so each reopen builds a new channel.
                if (glnkChannel == null) glnkChannel = new GlnkChannel(DeviceConnector.this);
                // With encrypt the password goes through XorCipher first; otherwise its plain
                // bytes are sent.
                if (encrypt) {
                    byte[] key = XorCipher.encrypt(String.valueOf(deviceParams.get("_passwd")));
                    glnkChannel.setMetaData(String.valueOf(deviceParams.get("_gid")).getBytes(),
                            String.valueOf(deviceParams.get("_username")).getBytes(), key, channel, 3, 0);
                } else {
                    glnkChannel.setMetaData(String.valueOf(deviceParams.get("_gid")).getBytes(),
                            String.valueOf(deviceParams.get("_username")).getBytes(),
                            String.valueOf(deviceParams.get("_passwd")).getBytes(), channel, 3, 0);
                }
                Logger.d("start to connect device");
                if (authMode) glnkChannel.setAuthMode(0);
                else glnkChannel.setModeChangeable(false);
                if (glnkChannel.start() != 0) {
                    EmitterErrors.emitError(emitter, "");
                } else
                    emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).
                subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to disposables so closeChannel also cancels setup still in
                        // progress.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        //连接超时
        Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        timeoutDisposable = disposable;
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Sends the head task without removing it and arms a 10 s reply timer that posts code 1. An
     * empty queue or missing channel stops the connector.
     */
    private void sendNextTask() {
        if (!taskQueue.isEmpty() && glnkChannel != null) {
            SendTask task = taskQueue.element();
            this.callback = task.callback;
            Logger.d("send data start: " + task.command + " : " + Arrays.toString(task.data));

            String reserve1 = DeviceDao.getReserve1(deviceParams);
            // -100 is always sent; other tasks are refused with -10003 while pending is set and
            // the stored code is not G0006, including while it is null, and then no reply timer is
            // armed.
            switch (task.command) {
                case -100:
                    glnkChannel.sendManuData(task.data); //客户定制号查询
                    break;
                case -987: //普通信息
                    if (AppFlags.pending && (reserve1 == null || !reserve1.equals("G0006"))) {
                        handler.sendEmptyMessage(-10003);
                        return;
                    }
                    glnkChannel.sendManuData(task.data);
                    break;
                default:
                    if (AppFlags.pending && (reserve1 == null || !reserve1.equals("G0006"))) {
                        handler.sendEmptyMessage(-10003);
                        return;
                    }
                    glnkChannel.sendData(task.command, task.data);
                    break;
            }

            Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            sendTimeoutDisposable = disposable;
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Long aLong) {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {
                            handler.sendEmptyMessage(1);
                        }
                    });
        } else {
            stop();
        }
    }

    /**
     * Clears any pending offline reopen and all tasks, closes the channel and marks released;
     * nothing sets released back, so a stopped connector's listeners are not called again.
     */
    public synchronized void stop() {
        handler.removeMessages(-3);
        taskQueue.clear();
        closeChannel();
        released = true;
    }

    /**
     * Clearing, rather than disposing, the CompositeDisposable cancels both timers and any setup
     * but leaves it usable for the next openChannel.
     */
    private synchronized void closeChannel() {
        Logger.d("close connected");
        disposables.clear();
        if (glnkChannel != null) {
            glnkChannel.stop();
            glnkChannel.release();
            glnkChannel = null;
        }
    }
}

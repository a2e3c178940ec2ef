// Stand-in for the payment-terminal app (the device-side host that the Renbeza card-payment client
// binds to; it cannot be had): a Service answering the client's Messenger protocol.
package renbeza.host;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;

import io.renbeza.client.domain.TransactionState;
import io.renbeza.client.domain.TransactionTypes;
import io.renbeza.client.meta.bundle.BundleWriter;
import io.renbeza.client.meta.remote.messages.MessageIds;
import io.renbeza.client.meta.request.keys.BundleKeys;
import io.renbeza.client.meta.transaction.TransactionUtilsKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Bound with the client's CONNECT action. A payment (what = PAYMENT) is answered with a record of
 * the client's request id and the amount it was sent, COMPLETED (DECLINED once {@link #decline}
 * is set), and kept; GET_TRANSACTION answers the kept record of the request id it is sent;
 * anything else gets a not-found failure.
 */
public class TerminalService extends Service {

    /** Set by a test: the card is declined. */
    public boolean decline;

    /** The records kept, by the client's request id. */
    public final Map<String, PersistableBundle> records = new HashMap<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean handle(Message msg) {
        Bundle data = msg.getData();
        PersistableBundle header = data.getParcelable(BundleWriter.Companion.key(1));
        PersistableBundle args = data.getParcelable(BundleWriter.Companion.key(2));
        Bundle reply = new Bundle();
        if (msg.what == MessageIds.PAYMENT) {
            PersistableBundle amount = args.getPersistableBundle("0");
            PersistableBundle record = new PersistableBundle();
            record.putString(BundleKeys.Record.REQUEST_ID, header.getPersistableBundle(BundleKeys.REQUEST).getString(BundleKeys.Request.ID));
            record.putString(BundleKeys.Record.STATE, (decline ? TransactionState.DECLINED : TransactionState.COMPLETED).name());
            record.putString(BundleKeys.Record.TYPE, TransactionTypes.PURCHASE.name());
            record.putLong(BundleKeys.Record.AMOUNT, amount.getLong(BundleKeys.Record.AMOUNT));
            record.putString(BundleKeys.Record.CURRENCY, amount.getString(BundleKeys.Record.CURRENCY));
            record.putLong(BundleKeys.Record.DATE, System.currentTimeMillis());
            records.put(record.getString(BundleKeys.Record.REQUEST_ID), record);
            reply.putParcelable(BundleKeys.RESULT, record);
        } else if (msg.what == MessageIds.GET_TRANSACTION && records.containsKey(args.getString("0"))) {
            reply.putParcelable(BundleKeys.RESULT, records.get(args.getString("0")));
        } else {
            PersistableBundle failure = new PersistableBundle();
            failure.putInt(BundleKeys.Failure.CODE, TransactionUtilsKt.CODE_NOT_FOUND);
            failure.putString(BundleKeys.Failure.MESSAGE, "not found");
            reply.putParcelable(BundleKeys.FAILURE, failure);
        }
        Message answer = Message.obtain(null, msg.what);
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }
}

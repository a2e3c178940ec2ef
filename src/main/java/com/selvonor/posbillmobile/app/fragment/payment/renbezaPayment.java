/*
 * Starts a payment through the Renbeza client library. startTransaction wraps the integrator
 * identity from init in client options and gets a transaction manager. It then asks the manager
 * for a request for the given transaction. The callback records the request id in requestId and
 * submits the request.
 */
package com.selvonor.posbillmobile.app.fragment.payment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.renbeza.client.ClientOptions;
import io.renbeza.client.Renbeza;
import io.renbeza.client.RenbezaTarget;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.TransactionManager;

public class renbezaPayment extends Fragment {

    /**
     * These fields feed init's builder: IntegratorId and merchant go to id, secret goes in as a
     * char array, description and posAppId go to javaEnvironment.
     */
    private String IntegratorId = "YOUR_INTEGRATOR_ID";
    private  String secret = "YOUR_RENBEZA_SECRET";
    private String label = "hobex";
    private String merchant = "";
    private String description = "";

    private  Object posAppId = "com.selvonor.posbillmobile.app";
    /**
     * Builds the integrator identity from the fields above, accepting any Renbeza target.
     */
    public Integrator init() {

            return  new Integrator.Builder()
                    .id(IntegratorId,merchant)
                    .secret(secret.toCharArray())
                    .javaEnvironment(description, posAppId)
                    .label(label)
                    .target(RenbezaTarget.ANY)
                    .build();

    }

    public TransactionManager manager;
    public String requestId;
public  Boolean result = false;
    public void startTransaction(Context context, PaymentTransaction transaction){
        // Bind ClientOptions
        ClientOptions options = new ClientOptions(context, init());

        // Reuses an existing Renbeza client for these options or creates one.
        manager = Renbeza.clientWithOptionsOrNew(options).getTransactionManager();
// requestId is assigned only inside this callback, so it stays null until the manager hands back a
// request.
manager.requestFor(transaction, Long.valueOf(1234L), request -> {

    requestId = request.getId();
    // Submit request for further processing
    request.process();

});
    }


}

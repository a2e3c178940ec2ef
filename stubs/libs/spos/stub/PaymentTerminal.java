// Stand-in for the spos card-payment app (de.spayment.akzeptanz) on the waiter's device, which cannot
// be had. Written from the intent ShowBillActivity sends and the result it reads; not the real app.
package spos.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Answers the intent "de.spayment.akzeptanz.TRANSACTION": shows the amount (cents, extra ".Amount")
 * and lets the guest pay (button1, the card is presented) or cancel (button2). A payment of a
 * positive amount with a transaction id is ACCEPTED with TransactionData made from both; anything
 * else is FAILED with an ErrorMessage.
 */
public class PaymentTerminal extends Activity {

    private static final String P = "de.spayment.akzeptanz.";

    private long cents;
    private String transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transactionId = getIntent().getStringExtra(P + "TransactionId");
        try {
            cents = Long.parseLong(getIntent().getStringExtra(P + "Amount"));
        } catch (RuntimeException e) {
            cents = 0;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(this);
        amount.setText(String.format(Locale.GERMANY, "%.2f €", cents / 100.0));
        Button pay = new Button(this);
        pay.setId(android.R.id.button1);
        pay.setText("Karte vorhalten");
        pay.setOnClickListener(v -> answer(cents <= 0 ? "Ungültiger Betrag"
                : transactionId == null || transactionId.isEmpty() ? "Keine Transaktions-ID" : null));
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Abbrechen");
        cancel.setOnClickListener(v -> answer("Abbruch durch Benutzer"));
        layout.addView(amount);
        layout.addView(pay);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(String error) {
        Intent result = new Intent();
        if (error == null) {
            result.putExtra(P + "TransactionResult", "ACCEPTED");
            result.putExtra(P + "TransactionData", "SPOS-" + cents + "-" + transactionId);
            result.putExtra(P + "CustomerReceipt", "Kartenzahlung " + String.format(Locale.GERMANY, "%.2f EUR", cents / 100.0));
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(P + "TransactionResult", "FAILED");
            result.putExtra(P + "ErrorMessage", error);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}

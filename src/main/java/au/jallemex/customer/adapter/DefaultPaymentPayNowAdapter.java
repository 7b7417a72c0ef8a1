/*
 * onBindViewHolder checks the radio button whose method id equals the default id given at
 * construction. Tapping another method starts setDefaultPaymentMethod, which checks connectivity
 * and then sends the change from a background thread. On a success response it calls the dialog's
 * onSetDefaultPayment on the UI thread; on an error response it shows the server's message. The
 * adapter's own default id is not changed by the call.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.dialog.ConfirmPayNowDialog;

import com.rsvp.app.R;

import java.util.ArrayList;

/**
 * The customer's payment methods in the pay-now dialog, the default one checked. Tapping another
 * method makes it the default on the server, then hands it to the dialog.
 */
public class DefaultPaymentPayNowAdapter extends RecyclerView.Adapter<DefaultPaymentPayNowAdapter.ViewHolder> {

    private Context context;
    private ConfirmPayNowDialog dialog;
    private ArrayList<CustomerPaymentMethod> paymentMethods;
    /**
     * Fixed at construction; the checked radio button follows this id.
     */
    private int defaultPaymentMethodId;
    private int customer_id;
    private int businessProfileId;

    public DefaultPaymentPayNowAdapter(Context context, ConfirmPayNowDialog dialog, ArrayList<CustomerPaymentMethod> paymentMethods, int defaultPaymentMethodId, int customer_id, int businessProfileId) {
        this.context = context;
        this.dialog = dialog;
        this.paymentMethods = paymentMethods;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.customer_id = customer_id;
        this.businessProfileId = businessProfileId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_item_default_payment_pay_now, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CustomerPaymentMethod paymentMethod = paymentMethods.get(position);
        // The row reads the credit-card label, a space, then the masked card number.
        holder.tv_card_num.setText(context.getString(R.string.payment_method_credit_card) + " " + paymentMethod.getMasked_card());
        holder.rb_default.setChecked(paymentMethod.getId() == defaultPaymentMethodId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the method that is already the default sends no request.
                if (paymentMethod.getId() != defaultPaymentMethodId)
                    setDefaultPaymentMethod(paymentMethod);
            }
        });
    }

    /**
     * Runs the blocking call on a plain thread; the dialog is told on the UI thread.
     */
    private void setDefaultPaymentMethod(final CustomerPaymentMethod paymentMethod) {
        // Offline, a message is shown and no request is made.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, which is why it runs on its own thread rather than the
                // UI thread.
                final MsgTypeResponse response = RequestWrapper.setDefaultPaymentMethod(customer_id, paymentMethod.getId(), businessProfileId);
                // A null response, one not authorised, one with no type, or no current activity
                // ends the call silently.
                if (response != null && response.isAuthrezed() && response.getType() != null && MainApplication.sLastActivity != null) {
                    // The dialog and message views must be touched on the UI thread, so the result
                    // is posted through the last activity.
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only success and error are handled; any other type does nothing.
                            switch (response.getType()) {
                                case success:
                                    dialog.onSetDefaultPayment(paymentMethod);
                                    break;
                                case error:
                                    MsgWrapper.MsgShowValidationDialog(response.getMsg());
                                    break;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of throwing.
        return paymentMethods == null ? 0 : paymentMethods.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_card_num;
        RadioButton rb_default;

        ViewHolder(View itemView) {
            super(itemView);
            tv_card_num = itemView.findViewById(R.id.tv_card_num);
            rb_default = itemView.findViewById(R.id.rb_default);
        }
    }
}

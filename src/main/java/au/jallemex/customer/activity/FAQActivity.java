/*
 * Shows the company's FAQs as one block of text. When the app reports a connection, a background
 * thread fetches them, joins each question and its answer, and hands the text to the view on the
 * UI thread. Offline, or when the reply or its list is null, the view keeps whatever the layout
 * gives it.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.widget.TextView;

import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerFaqs;

import com.rsvp.app.R;

/**
 * The company's frequently asked questions (extra "customer_id"), each question with its answer.
 */
public class FAQActivity extends CustomerBaseActivity {
    /**
     * Written only inside runOnUiThread, once the fetch has finished.
     */
    private TextView tv_faqs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_faq);
        tv_faqs = findViewById(R.id.tv_faqs);
        // Is 0 when the extra is missing, and goes into the FAQ request as given.
        int customer_id = getIntent().getIntExtra("customer_id", 0);
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network call runs off the main thread, and its first argument is always
                    // 1 here.
                    CustomerFaqs customerFaqs = RequestWrapper.getAllGeneralFaqs(1, customer_id);
                    if (customerFaqs != null && customerFaqs.getResult() != null) {
                        StringBuilder text = new StringBuilder();
                        for (CustomerFaqs.Faq faq : customerFaqs.getResult()) {
                            // Two FAQs (Q1, A1) and (Q2, A2) build "Q1\nA1\n\nQ2\nA2\n\n".
                            text.append(faq.getQuestion()).append("\n").append(faq.getAnswer()).append("\n\n");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // trim() drops the trailing blank lines, so the example ends at
                                // "A2".
                                tv_faqs.setText(text.toString().trim());
                            }
                        });
                    }
                }
            }).start();
        }
    }
}

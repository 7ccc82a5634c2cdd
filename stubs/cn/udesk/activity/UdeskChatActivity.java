/*
 * Stand-in for the customer-service chat SDK's chat screen (no registry serves the SDK): an empty
 * screen that shows which group and agent it was opened for.
 */
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UdeskChatActivity extends Activity {

    public static final String GROUP_ID = "groupId";
    public static final String AGENT_ID = "agentId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Chat " + getIntent().getStringExtra(GROUP_ID) + " / " + getIntent().getStringExtra(AGENT_ID));
        setContentView(text);
    }
}

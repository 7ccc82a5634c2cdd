/*
 * Shows one row per environment, each with a title and a radio button that is checked when the
 * component is the current default, and reports a tap to an EnvSwitchDialogListener. The
 * environment id travels as the view tag: setup tags each row and its radio button, and onClick
 * reads the tag back, closes the dialog, notifies the listener, then re-marks the shared component
 * list.
 */
package io.terminus.envswitch.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.terminus.envswitch.R;
import io.terminus.envswitch.model.EnvComponent;

import java.util.List;

public class EnvSwitchDialog extends Dialog implements View.OnClickListener {
    public EnvSwitchDialog(@NonNull Context context, List<EnvComponent> configs, EnvSwitchDialogListener listener) {
        // The fields are assigned before setContentView and setup, because setup reads configs to
        // build the rows.
        super(context, R.style.Dialog);
        this.configs = configs;
        this.switchDialogListener = listener;
        setContentView(R.layout.env_switch_dialog);
        setup();
    }

    private List<EnvComponent> configs;
    private LinearLayout envLayout;
    private EnvSwitchDialogListener switchDialogListener ;

    private void setup() {
        envLayout = (LinearLayout) findViewById((R.id.EnvLayout));
        envLayout.removeAllViews();
        View itemView ;
        for (EnvComponent component : configs){
            itemView = View.inflate(getContext(), R.layout.item_env_layout, null);
            String id = component.getId();
            String title = component.getName();
            itemView.findViewById(R.id.EnvRadioBtn).setTag(id);
            itemView.setTag(id);
            ((TextView)itemView.findViewById(R.id.EnvTitle)).setText(title);

            if (component.getDefault()){
                ((RadioButton)itemView.findViewById(R.id.EnvRadioBtn)).setChecked(true);
            }else {
                ((RadioButton)itemView.findViewById(R.id.EnvRadioBtn)).setChecked(false);
            }
            // Only the radio button gets the listener, so the view passed to onClick is the button
            // tagged with the id above, not the row.
            itemView.findViewById(R.id.EnvRadioBtn).setOnClickListener(this);
            envLayout.addView(itemView);
        }
    }


    @Override
    public void onClick(View v) {
        String configId = (String) v.getTag();
        dismiss();
        if (this.switchDialogListener  != null  ){
            this.switchDialogListener.onEnvSwitch(configId);
        }

        for (EnvComponent component : configs){

            // Components with an empty id are never marked, and a null tag leaves every component
            // unmarked.
            if (!TextUtils.isEmpty(component.getId()) && component.getId().equals(configId)){
                component.setDefault(true);

            }else {
                component.setDefault(false);
            }
        }
    }



}

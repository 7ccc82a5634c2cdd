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
    /**
     * Fields are assigned before setup because setup builds one row per entry in configs.
     */
    public EnvSwitchDialog(@NonNull Context context, List<EnvComponent> configs, EnvSwitchDialogListener listener) {
        super(context, R.style.Dialog);
        this.configs = configs;
        this.switchDialogListener = listener;
        setContentView(R.layout.env_switch_dialog);
        setup();
    }

    private List<EnvComponent> configs;
    private LinearLayout EnvLayout;
    private EnvSwitchDialogListener switchDialogListener ;

    private void setup() {
        EnvLayout = (LinearLayout) findViewById((R.id.EnvLayout));
        // Cleared first so the layout shows only the rows built below.
        EnvLayout.removeAllViews();
        View itemView ;
        for (EnvComponent component : configs){
            itemView = View.inflate(getContext(), R.layout.item_env_layout, null);
            String id = component.getId();
            String title = component.getName();
            // onClick reads the id from the radio button's tag; the row tag is not read in this
            // class.
            itemView.findViewById(R.id.EnvRadioBtn).setTag(id);
            itemView.setTag(id);
            ((TextView)itemView.findViewById(R.id.EnvTitle)).setText(title);

            if (component.getDefault()){
                ((RadioButton)itemView.findViewById(R.id.EnvRadioBtn)).setChecked(true);
            }else {
                ((RadioButton)itemView.findViewById(R.id.EnvRadioBtn)).setChecked(false);
            }
            // Only the radio button responds to clicks, not the whole row.
            itemView.findViewById(R.id.EnvRadioBtn).setOnClickListener(this);
            EnvLayout.addView(itemView);
        }
    }


    @Override
    public void onClick(View v) {
        String env_config_id = (String) v.getTag();
        // The dialog closes before the listener runs. EnvSwitchConfig passes its own list, so its
        // listener sets these same flags first and the loop below repeats that result.
        dismiss();
        if (this.switchDialogListener  != null  ){
            this.switchDialogListener.onEnvSwitch(env_config_id);
        }

        for (EnvComponent component : configs){

            // Entries with empty ids never become default here.
            if (!TextUtils.isEmpty(component.getId()) && component.getId().equals(env_config_id)){
                component.setDefault(true);

            }else {
                component.setDefault(false);
            }
        }
    }



}

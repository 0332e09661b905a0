package com.torratix.mylocations.list;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.torratix.mylocations.AppContext;
import com.torratix.mylocations.R;
import com.torratix.mylocations.map.MapFragment;
import com.torratix.mylocations.message.MessageForm;
import com.torratix.mylocations.provider.Contract.Schema;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * Add / edit form of a category or a location, filled from app.entry. Name, address and map type
 * that the user changes go to app.entry and the shown location, so the map follows.
 */
public class ListFormFragment extends Fragment {

    private AppContext app;
    private EditText etName;
    private EditText etAddress;
    private Spinner spMapType;
    private Spinner spCategory;
    // Category ids as strings and names, in group order
    private ArrayList<String> categoryIds = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (AppContext) requireActivity().getApplication();
        View view = inflater.inflate(R.layout.list_form, container, false);
        etName = view.findViewById(R.id.etName);
        etAddress = view.findViewById(R.id.etAddress);
        spMapType = view.findViewById(R.id.spMapType);
        spCategory = view.findViewById(R.id.spCategory);
        view.findViewById(R.id.locationFields).setVisibility(app.locationMode ? View.VISIBLE : View.GONE);

        fillForm();
        fillCategories();

        etName.addTextChangedListener(new EntryWatcher(Schema.COMMON_NAME));
        etAddress.addTextChangedListener(new EntryWatcher(Schema.LOCATION_ADDRESS));
        spMapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Integer type = MapFragment.getMapTypesIds().get(position);
                if (!app.locationMode || type.equals(app.entry.getAsInteger(Schema.LOCATION_TYPE))) return;
                app.entry.put(Schema.LOCATION_TYPE, type);
                app.location.type = type;
                EventBus.getDefault().post(new MessageForm(MessageForm.SET_MAP_TYPE, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The map changed the entry: the form shows it again. SET_ENTRY comes sticky from the map
     * screen, which posts it before this screen is back.
     */
    @Subscribe(sticky = true)
    public void handleEventMessageForm(MessageForm m) {
        if (m.changedByForm) return;
        EventBus.getDefault().removeStickyEvent(m);
        fillForm();
    }

    private void fillForm() {
        ContentValues entry = app.entry;
        etName.setText(entry.getAsString(Schema.COMMON_NAME));
        if (!app.locationMode) return;
        etAddress.setText(entry.getAsString(Schema.LOCATION_ADDRESS));
        spMapType.setSelection(Math.max(0, MapFragment.getMapTypesIds().indexOf(entry.getAsInteger(Schema.LOCATION_TYPE))));
    }

    /**
     * The listed categories, with the entry's one selected; once filled, the user's choice stays.
     * After a recreate the form is back before the list, which calls this again once loaded.
     */
    void fillCategories() {
        if (!categoryIds.isEmpty()) return;
        app.mActivity.mList.getCategoryNames(categoryIds, categoryNames);
        spCategory.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, categoryNames));
        int category = categoryIds.indexOf(app.entry.getAsString(Schema.LOCATION_CATEGORY));
        if (category > -1) spCategory.setSelection(category);
    }

    /**
     * The entry with the form's values; a location's category is the one chosen in the spinner.
     */
    public ContentValues toEntry() {
        ContentValues values = new ContentValues(app.entry);
        values.put(Schema.COMMON_NAME, etName.getText().toString());
        if (app.locationMode) {
            values.put(Schema.LOCATION_ADDRESS, etAddress.getText().toString());
            values.put(Schema.LOCATION_TYPE, MapFragment.getMapTypesIds().get(spMapType.getSelectedItemPosition()));
            int category = spCategory.getSelectedItemPosition();
            if (category > -1)
                values.put(Schema.LOCATION_CATEGORY, Long.parseLong(categoryIds.get(category)));
        }
        return values;
    }

    private class EntryWatcher implements TextWatcher {
        private String key;

        EntryWatcher(String key) {
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // A category has no address: its hidden field only changes when it restores its state
            if (text.equals(app.entry.getAsString(key)) || !app.locationMode && key.equals(Schema.LOCATION_ADDRESS)) return;
            app.entry.put(key, text);
            if (!app.locationMode) return;
            if (key.equals(Schema.COMMON_NAME)) app.location.name = text;
            else app.location.address = text;
            EventBus.getDefault().post(new MessageForm(MessageForm.SET_INFO, true));
        }
    }
}

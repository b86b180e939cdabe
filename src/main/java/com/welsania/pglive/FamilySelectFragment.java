/*
 * Shows the account's family members as a checkable list so the user can pick some and hand their
 * phone numbers back to the host FamilySelectActivity. onCreate reads the token and any phones
 * passed in the activity's extras. refresh fetches the families with that token and drops those
 * phones, and the adapter then resets one check flag per row. The header row and the empty view
 * both open FamilyAddActivity with request code 12, and onActivityResult reloads the list on
 * result 200. The menu's select item collects the checked phones and finishes the activity with
 * result 110.
 */
package com.welsania.pglive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XFamily;
import com.welsania.pglive.api.response.XFamilyResponse;
import com.welsania.pglive.network.ApiClient;

import lib.ui.base.adapter.BaseRecyclerAdapter;
import lib.ui.base.adapter.HeaderRecyclerAdapter;
import lib.ui.base.fragment.BaseListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FamilySelectFragment extends BaseListFragment {

    /**
     * Set in onCreate, which throws if it is empty, and sent with every families request.
     */
    private String token;
    /**
     * Phones passed in by the host activity. It is null when none were passed and is never empty.
     * It is used both to filter the fetched families and to choose the empty text.
     */
    private List<String> mExistingMembers;
    /**
     * The host activity, cached in onCreate. It serves as the Intent context, shows messages and
     * receives the result.
     */
    private FamilySelectActivity familySelectActivity;

    @Override
    public String getEmptyText() {
        // When members were passed in, an empty list can mean every fetched family was filtered
        // out, so a different hint is shown than when the account has no families at all.
        if (mExistingMembers != null && !mExistingMembers.isEmpty()) {
            return "已邀请全部成员，点击我新增家庭成员！";
        }
        return "暂无家庭成员，点击我开始邀请！";
    }

    /**
     * The base class builds the list adapter through createAdapter, which returns a FamilyAdapter,
     * so this cast holds.
     */
    public FamilyAdapter getAdapter() {
        return (FamilyAdapter) super.getListAdapter();
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Loads the list as soon as the view exists. The token is already set because onCreate
        // runs before onViewCreated.
        refresh();
    }

    /**
     * The values are the phone numbers of the checked rows, in list order. It is an empty array
     * when nothing is checked.
     */
    public String[] getSelectedFamilies() {
        return getAdapter().getCheckedIds();
    }

    public void openAddFamily() {
        // Request code 12 must match the check in onActivityResult. launchAddFamily uses the same
        // code.
        startActivityForResult(new Intent(familySelectActivity, FamilyAddActivity.class), 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult requestCode：" + requestCode);
        Logger.log("onActivityResult resultCode：" + resultCode);
        // Only results from the add screen are handled. Code 200 reloads the list so a new family
        // shows up, 418 with an Intent shows its "message" extra through the host, and any other
        // code is ignored.
        if (requestCode == 12) {
            if (resultCode == 200) {
                refresh();
            } else if (resultCode == 418 && data != null) {
                String message = data.getStringExtra("message");
                familySelectActivity.showMessage(message);
            }
        }
    }

    @Override
    protected void refresh() {
        // The request runs asynchronously, and the answer arrives in the callback below.
        ApiClient.getInstance().getFamilies(token).enqueue(new Callback<XFamilyResponse>() {
            @Override
            public void onResponse(Call<XFamilyResponse> call, Response<XFamilyResponse> response) {
                XFamilyResponse content = response.body();
                // A missing body or a code other than 200 leaves the current list untouched, while
                // the refresh still finishes.
                if (content != null && content.getCode() == 200) {
                    // Filtering example: passed phones ["111","222"] and fetched phones 111 and
                    // 333 leave only the family with 333. contains scans the array-backed list
                    // once for each fetched family.
                    if (mExistingMembers != null && !mExistingMembers.isEmpty()) {
                        List<XFamily> families = new ArrayList<>();
                        for (int i = 0; i < content.getData().size(); i++) {
                            XFamily obj = content.getData().get(i);
                            if (!mExistingMembers.contains(obj.getPhone())) {
                                families.add(obj);
                            }
                        }
                        getAdapter().setData(families);
                    } else {
                        getAdapter().setData(content.getData());
                    }
                }
                // The refresh ends when the answer arrives, not when the request is queued.
                finishRefresh();
            }

            @Override
            public void onFailure(Call<XFamilyResponse> call, Throwable t) {
                // On a transport failure the list is kept, and the host shows a network error
                // message.
                finishRefresh();
                t.printStackTrace();
                familySelectActivity.showMessage("网络错误");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment only works inside FamilySelectActivity. A missing activity throws here, and
        // any other activity type fails the cast.
        familySelectActivity = (FamilySelectActivity) getActivity();
        if (familySelectActivity == null) {
            throw new RuntimeException("no inside FamilySelectActivity.");
        }
        token = familySelectActivity.getToken();
        // No request can be made without a token, so creation fails at once.
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("token params is not null.");
        }

        Bundle data = familySelectActivity.getExtras();
        if (data != null) {
            // The "data" extra holds the phones of members already chosen. An empty or missing
            // array leaves mExistingMembers null.
            String[] phones = data.getStringArray("data");
            if (phones != null && phones.length > 0) {
                // Arrays.asList gives a fixed-size view over the array, and the code only reads it
                // through contains and isEmpty.
                mExistingMembers = Arrays.asList(phones);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_select, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the select item appears.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // Every item, the select item included, still reaches the base handling after this check.
        if (menu.getItemId() == R.id.selected) {
            returnSelectedFamilies();
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onEmptyAction() {
        // The empty view's action opens the same add screen as the header row.
        openAddFamily();
    }

    private void returnSelectedFamilies() {
        Intent intent = new Intent();
        // The caller reads the "data" extra as a String array of phone numbers, and result code
        // 110 marks a finished selection.
        intent.putExtra("data", getSelectedFamilies());
        familySelectActivity.setResult(110, intent);
        familySelectActivity.finish();
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new FamilyAdapter(getContext());
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_add;
    }

    /**
     * An adapter with a header row for adding a family. It keeps the check flags in a separate
     * list because row views are recycled.
     */
    class FamilyAdapter extends HeaderRecyclerAdapter<XFamily> {

        /**
         * Holds one flag per row and is rebuilt by setData. Index 0 stands for the header row, as
         * getCheckedIds assumes.
         */
        private List<Boolean> selectedStates = new ArrayList<>();

        public FamilyAdapter(Context context) {
            super(context);
        }

        private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
            // Writes the flag at the bound position so the state outlives the recycled CheckBox
            // view.
            selectedStates.set(position, isChecked);
        }

        @Override
        public void setData(List<XFamily> list) {
            super.setData(list);
            // Each new data set clears all checks, so reloading after adding a family drops
            // earlier selections.
            selectedStates.clear();
            // The loop runs size+1 times: for 3 families it adds flags 0..3, one more than there
            // are items, so index 0 can cover the header.
            for (int i = 0; i <= list.size(); i++) {
                selectedStates.add(false);
            }
        }

        private void onAddHeaderClick(View view) {
            launchAddFamily();
        }

        public void launchAddFamily() {
            Intent intent = new Intent(familySelectActivity, FamilyAddActivity.class);
            // Uses the fragment's startActivityForResult, so the result reaches this fragment's
            // onActivityResult with code 12.
            startActivityForResult(intent, 12);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder) {
            holder.itemView.setOnClickListener((view) -> {
                onAddHeaderClick(view);
            });
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position, XFamily item) {
            XFamily obj = getItem(position);

            FamilyViewHolder h = (FamilyViewHolder) holder;
            h.titleView.setText(obj.getName());
            h.descView.setText(obj.getPhone());
            // The listener is replaced before setChecked. A recycled holder still carries the
            // listener of its old position, and setChecked would otherwise write this row's state
            // into that old slot.
            h.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onItemChecked(position, buttonView, isChecked);
            });
            // Restores the stored flag so a recycled CheckBox does not show another row's state.
            h.checkBox.setChecked(selectedStates.get(position));
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            View header = LayoutInflater.from(context).inflate(R.layout.item_family_header, parent, false);
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_family_select, parent, false);
            return new FamilyViewHolder(item);
        }

        @Override
        public void onItemClick(int position, XFamily item) {
            Logger.log("" + position);
        }

        public String[] getCheckedIds() {
            // Collects into a list first because the count is not known in advance. Flags from
            // index 1 up are read, and getItem is called with the same index.
            List<String> selectedFamilies = new ArrayList<>();
            // Position 0 is the header row.
            for (int i = 1; i < selectedStates.size(); i++) {
                if (selectedStates.get(i)) {
                    XFamily check = getItem(i);
                    selectedFamilies.add(check.getPhone());
                }
            }

            // Copies into an array sized to the count, so no checks give a zero-length array.
            String[] values = new String[selectedFamilies.size()];
            for (int j = 0; j < selectedFamilies.size(); j++) {
                values[j] = selectedFamilies.get(j);
            }

            return values;
        }

    }

    /**
     * Holds the name, phone and checkbox views of one row, looked up once for each inflated row.
     */
    class FamilyViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView titleView;
        public TextView descView;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.des);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}

/*
 * Shows the stops of one route for one center. onCreate reads the route and center ids and labels
 * from the launching intent and closes the screen if either id is missing; otherwise it starts a
 * web-service task with the stored token and both ids. The task's listener stores the returned
 * stops in busStopList and hands them to the adapter after a short delay, and an expired session
 * sends the user to MainActivity. Only one load task is held at a time, and onDestroy cancels it.
 * The inner adapter keeps its own copy of the rows.
 */
package com.dravirio.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadStopsAsyncTask;
import com.dravirio.family.models.BusStopVo;
import com.dravirio.family.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

public class ListBusStopsRouteActivity extends AppCompatActivity {

    /**
     * Intent extra keys. Both id extras are read with getLongExtra defaulting to -1, so a caller
     * that leaves either one out makes the screen finish at once.
     */
    public static final String EXTRA_ID_ROUTE = "extra_id_route";
    public static final String EXTRA_ID_CENTER = "extra_id_center";
    public static final String EXTRA_NAME_ROUTE = "extra_name_route";
    public static final String EXTRA_TYPE_ROUTE = "extra_type_route";

    private Long idRouteSelected;
    private Long idCenterSelected;
    private String nameRoute;
    private String typeRoute;

    private RecyclerView busStopRecyclerView;
    private ProgressBar loadProgressBar;

    private BusStopsRouteRecyclerViewAdapter busStopRouteRecyclerViewAdapter;

    private List<BusStopVo> busStopList;
    private WsLoadStopsAsyncTask wsLoadStopsAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bus_stops_route);

        Toolbar toolbar = findViewById(R.id.id_toolbar_list_bus_stops_route_top);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // RECOVER ROUTE SELECTED
        idRouteSelected = getIntent().getLongExtra(EXTRA_ID_ROUTE, -1);
        idCenterSelected = getIntent().getLongExtra(EXTRA_ID_CENTER, -1);
        nameRoute = getIntent().getStringExtra(EXTRA_NAME_ROUTE);
        typeRoute = getIntent().getStringExtra(EXTRA_TYPE_ROUTE);

        // Both ids must be zero or greater. -1 (the absent default) or any negative value finishes
        // the activity before the views are looked up, so loadProgressBar and the recycler stay
        // null on that path.
        if (idRouteSelected > -1 && idCenterSelected > -1) {
            TextView titleText = findViewById(R.id.id_text_view_list_bus_stops_route_title_top);
            // Title reads "name - type". A missing string extra is printed by String.format as
            // "null".
            titleText.setText(String.format("%s - %s", nameRoute, typeRoute));

            loadProgressBar = findViewById(R.id.id_progress_bar_load_list_bus_stops_route);
            busStopRecyclerView = findViewById(R.id.id_recycler_view_list_bus_stops_route);

            // The adapter starts with an empty list so the RecyclerView has rows to count before
            // the request answers.
            busStopRouteRecyclerViewAdapter = new BusStopsRouteRecyclerViewAdapter(new ArrayList<BusStopVo>());
            busStopRecyclerView.setAdapter(busStopRouteRecyclerViewAdapter);

            // LOAD BUS STOPS
            loadBusStopsWs();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // An unfinished request is cancelled when the screen is destroyed. Loading is started only
        // from onCreate, so a pause lets it finish.
        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void loadBusStopsWs() {
        // SHOW LOAD
        loadProgressBar.setVisibility(View.VISIBLE);

        // CANCEL PREVIOUS TASK
        if (wsLoadStopsAsyncTask != null) {
            wsLoadStopsAsyncTask.cancel(true);
            wsLoadStopsAsyncTask = null;
        }

        // LOAD TOKEN
        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        // Both ids come from autoboxed getLongExtra values assigned in onCreate before this call,
        // so on that path neither is null and the toast branch is not reached.
        if (idCenterSelected != null && idRouteSelected != null) {
            wsLoadStopsAsyncTask = new WsLoadStopsAsyncTask();
            wsLoadStopsAsyncTask.setListener(new WsLoadStopsAsyncTask.OnStopsLoadedListener() {
                @Override
                public void onStopsLoadedListener(List<BusStopVo> data) {
                    busStopList = data;
                    updateBusStopsList();
                    loadProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStopsLoadedErrorListener(String error) {
                    // On error busStopList keeps its previous value, which is null on the first
                    // load. updateBusStopsList turns null into an empty list, so the screen shows
                    // no rows.
                    updateBusStopsList();
                    loadProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    // Starting from the application context uses FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
                    // removes activities above an existing MainActivity, and the expired-session
                    // message travels under the extra key.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            // Arguments go in the order token, center id, route id, all as strings.
            wsLoadStopsAsyncTask.execute(stateStorage.getToken(), idCenterSelected.toString(), idRouteSelected.toString());
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.main_list_bus_stops_route_no_route), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void updateBusStopsList() {
        if (busStopList == null) {
            busStopList = new ArrayList<>();
        }

        // A Handler built without a looper is bound to the looper of the thread that calls this
        // method. The runnable scrolls to the top and then swaps the rows 200 ms later.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                busStopRecyclerView.getLayoutManager().scrollToPosition(0);
                busStopRouteRecyclerViewAdapter.update(busStopList);
            }
        };

        // The adapter copies busStopList into its own dataList, so later changes to busStopList
        // are not shown until update runs again.
        handler.postDelayed(runnable, 200);
    }

    public class BusStopsRouteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<BusStopVo> dataList;

        public BusStopsRouteRecyclerViewAdapter(List<BusStopVo> dataList) {
            // dataList is still null during construction, so update creates it on this first call.
            // A null argument would make addAll throw.
            update(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bus_stops_route_item_list, parent, false);
            return new BusStopViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BusStopVo vo = dataList.get(position);
            ((BusStopViewHolder) holder).bindBusStopView(vo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        void update(List<BusStopVo> data) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            // Clearing and then adding replaces the whole content. notifyDataSetChanged makes
            // every row rebind, since no per-item change is tracked.
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        private class BusStopViewHolder extends RecyclerView.ViewHolder {

            private View holderView;

            private TextView nameTextView;

            private BusStopViewHolder(View view) {
                super(view);
                holderView = view;

                nameTextView = holderView.findViewById(R.id.id_text_view_item_list_bus_stop_name);
            }

            private void bindBusStopView(BusStopVo busStopVo) {
                // Each row shows arrival time then name. For example, arrival "08:15" with name
                // "Main St" gives "08:15 - Main St".
                nameTextView.setText(String.format("%s - %s", busStopVo.getArrivalTime(), busStopVo.getName()));
            }
        }
    }
}

/*
 * Lists the routes of one school at a time, for the morning or the afternoon shift, and hands a
 * tapped route to the host activity. onCreateView gathers the distinct schools from the student
 * list kept by StateStorage and offers them in a spinner. Choosing a school cancels any pending
 * loads and starts two WsLoadRouteByCentreAsyncTask calls, one per shift code. Results are cached
 * in morningRoutesList and afternoonRoutesList. roundTripSelected, switched by the two buttons,
 * picks which cache updateListRoutes pushes into the RecyclerView adapter. The host must implement
 * OnListRoutesFragmentInteractionListener or onAttach throws.
 */
package com.dravirio.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.family.comunication.WsLoadRouteByCentreAsyncTask;
import com.dravirio.family.models.CenterVo;
import com.dravirio.family.models.RouteVo;
import com.dravirio.family.models.StudentVo;
import com.dravirio.family.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;

public class MainListRoutesFragment extends Fragment {

    private static final String ARG_TOKEN = "arg_token";
    /**
     * Filled from the arguments in onCreate. The route loads take their token from StateStorage
     * instead.
     */
    private String token;
    /**
     * Host activity, set in onAttach and cleared in onDetach; route taps are dropped while it is
     * null.
     */
    private MainListRoutesFragment.OnListRoutesFragmentInteractionListener mListener;
    private RecyclerView routeRecyclerView;
    private RouteRecyclerViewAdapter routeRecyclerViewAdapter;
    /**
     * School whose routes are loaded. It stays null when the student list yields no school; in
     * that case no spinner listener is set and no load ever starts.
     */
    private CenterVo centerSelected;
    private ProgressBar progressBarView;
    /**
     * Pending morning load, kept so that a new school selection or the destruction of the view can
     * cancel it.
     */
    private WsLoadRouteByCentreAsyncTask wsLoadRouteByCentreAsyncTask;
    /**
     * Pending afternoon load, cancelled under the same conditions as the morning one.
     */
    private WsLoadRouteByCentreAsyncTask wsLoadAfternoonRouteByCentreAsyncTask;
    private Spinner schoolSpinner;
    private Button oneWayButton;
    private Button returnButton;
    /**
     * Either "DIURNA" or "TARDE". It decides which cache updateListRoutes shows and matches the
     * shift code sent with each load.
     */
    private String roundTripSelected;
    private TextView labelSchoolTextView;
    /**
     * Route caches for the selected school, replaced by each load's callback. They are null until
     * the first result arrives, and updateListRoutes turns a null into an empty list.
     */
    List<RouteVo> morningRoutesList;
    List<RouteVo> afternoonRoutesList;

    public MainListRoutesFragment() {
        // Required empty public constructor
    }

    public static MainListRoutesFragment newInstance(String token) {
        MainListRoutesFragment fragment = new MainListRoutesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here makes a host without the interface fail when the fragment is attached
        // rather than on the first route tap.
        if (context instanceof MainListRoutesFragment.OnListRoutesFragmentInteractionListener) {
            mListener = (MainListRoutesFragment.OnListRoutesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListRoutesFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString(ARG_TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_list_routes, container, false);
        // The school choices come from the centre ids and names on the stored students, not from a
        // separate list of schools.
        List<StudentVo> studentVoList = StudentVo.fromJson(StateStorage.getInstance(getContext()).getStudentList());
        final List<CenterVo> centerVoList = new ArrayList<>();
        List<String> centers = new ArrayList<>();
        CenterVo centerAux;
        Boolean newCenter;
        // Builds the distinct schools in first-seen order; newCenter stays true only when no
        // earlier student had the same centre id. For example, students in centres 5, 7, 5 give
        // [5, 7]. centers is kept parallel to centerVoList, so a spinner position is also an index
        // into centerVoList.
        for (StudentVo studentVo : studentVoList) {
            newCenter = true;
            for (CenterVo centerVo : centerVoList) {
                if (centerVo.getIdCenter().equals(studentVo.getIdCenter())) {
                    newCenter = false;
                }
            }
            if (newCenter) {
                centerAux = new CenterVo(studentVo.getIdCenter(), studentVo.getNameCenter());
                centerVoList.add(centerAux);
                centers.add(studentVo.getNameCenter());
            }
        }
        schoolSpinner = view.findViewById(R.id.id_spinner_list_routes_school);
        // The spinner is only set up when at least one school exists, and the first school is
        // preselected. Every load starts from the selection listener below, the only caller of
        // getListRoutesByCentersWs.
        if(centerVoList.size() > 0){
            this.centerSelected = centerVoList.get(0);
            ArrayAdapter<String> schoolSpinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, centers);
            schoolSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            schoolSpinner.setAdapter(schoolSpinnerArrayAdapter);
            schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    // Each selection updates the label and reloads both shifts from scratch for
                    // the new school.
                    centerSelected = centerVoList.get(position);
                    labelSchoolTextView.setText(centerSelected.getNameCenter());
                    getListRoutesByCentersWs();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
        // The spinner listener above writes to this label when a selection is delivered. The first
        // school's name is shown straight away.
        labelSchoolTextView = view.findViewById(R.id.id_text_view_label_school);
        if(centerSelected != null){
            labelSchoolTextView.setText(centerSelected.getNameCenter());
        }
        // Tapping the label, or the arrow button below, opens the spinner's list as if the spinner
        // itself had been tapped.
        labelSchoolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolSpinner.performClick();
            }
        });
        ImageButton schoolSelectImageButton = view.findViewById(R.id.id_image_button_school_select);
        schoolSelectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolSpinner.performClick();
            }
        });
        oneWayButton = view.findViewById(R.id.id_button_route_one_way);
        returnButton = view.findViewById(R.id.id_button_route_return);
        // Switches to the cached morning list without a reload; the return button below does the
        // same for "TARDE". The two buttons are always left in opposite selected states.
        oneWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnButton.setSelected(false);
                oneWayButton.setSelected(true);
                roundTripSelected = "DIURNA";
                v.setSelected(true);
                updateListRoutes();
            }
        });
        // Initial state before any load arrives: the morning shift is shown.
        oneWayButton.setSelected(true);
        roundTripSelected = "DIURNA";
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnButton.setSelected(true);
                oneWayButton.setSelected(false);
                roundTripSelected = "TARDE";
                v.setSelected(true);
                updateListRoutes();
            }
        });
        this.progressBarView = view.findViewById(R.id.id_progress_bar_load_list_routes);
        this.routeRecyclerView = view.findViewById(R.id.id_recycler_view_list_routes);
        List<RouteVo> routes = new ArrayList<>();
        routeRecyclerViewAdapter = new RouteRecyclerViewAdapter(routes);
        routeRecyclerView.setAdapter(routeRecyclerViewAdapter);
        // The list starts empty and hidden; only the morning load's success callback reveals it.
        routeRecyclerView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending loads when the fragment's view goes. A pause lets them finish, since
        // nothing starts them again on resume.
        if(wsLoadRouteByCentreAsyncTask != null){
            wsLoadRouteByCentreAsyncTask.cancel(true);
            wsLoadRouteByCentreAsyncTask = null;
        }
        if(wsLoadAfternoonRouteByCentreAsyncTask != null){
            wsLoadAfternoonRouteByCentreAsyncTask.cancel(true);
            wsLoadAfternoonRouteByCentreAsyncTask = null;
        }
        super.onDestroyView();
    }


    /**
     * Shows the progress bar, hides the list, drops any loads still pending for an earlier school,
     * and starts a morning and an afternoon load for centerSelected. Each load gets the stored
     * session token, the centre id as text and the shift code, in that order. Without a selected
     * school it only shows a toast, and the progress bar stays visible.
     */
    private void getListRoutesByCentersWs(){
        this.progressBarView.setVisibility(View.VISIBLE);
        this.routeRecyclerView.setVisibility(View.GONE);
        // Cancelling and clearing the previous pair first means both task fields always refer to
        // the loads for the current school.
        if(wsLoadRouteByCentreAsyncTask != null){
            wsLoadRouteByCentreAsyncTask.cancel(true);
            wsLoadRouteByCentreAsyncTask = null;
        }
        if(wsLoadAfternoonRouteByCentreAsyncTask != null){
            wsLoadAfternoonRouteByCentreAsyncTask.cancel(true);
            wsLoadAfternoonRouteByCentreAsyncTask = null;
        }
        if(centerSelected != null){
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            //Recuperar rutas de mañana del centro seleccionado
            wsLoadRouteByCentreAsyncTask = new WsLoadRouteByCentreAsyncTask();
            wsLoadRouteByCentreAsyncTask.setListener(new WsLoadRouteByCentreAsyncTask.OnRouteLoadedListener(){
                @Override
                public void onRouteLoadedListener(List<RouteVo> routes) {
                    // Morning success forces the one-way view, so after any load the morning list
                    // is the one shown; it then hides the progress bar and reveals the list.
                    morningRoutesList = routes;
                    oneWayButton.setSelected(true);
                    returnButton.setSelected(false);
                    roundTripSelected = "DIURNA";
                    updateListRoutes();
                    progressBarView.setVisibility(View.GONE);
                    routeRecyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRouteLoadedErrorListener(String message) {
                    // On failure the morning cache becomes empty. The list, hidden at the start of
                    // the load, is not made visible again; only the progress bar is hidden.
                    morningRoutesList = new ArrayList<RouteVo>();
                    oneWayButton.setSelected(true);
                    returnButton.setSelected(false);
                    roundTripSelected = "DIURNA";
                    updateListRoutes();
                    progressBarView.setVisibility(View.GONE);
                }

                @Override
                public void onExpiredSession() {
                    // Returns to MainActivity with the session-expired message as an extra.
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity
                    // instance.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            wsLoadRouteByCentreAsyncTask.execute(
                    stateStorage.getToken(),
                    centerSelected.getIdCenter().toString(),
                    "DIURNA");
            //Recuperar rutas de tarde del centro seleccionado
            wsLoadAfternoonRouteByCentreAsyncTask = new WsLoadRouteByCentreAsyncTask();
            wsLoadAfternoonRouteByCentreAsyncTask.setListener(new WsLoadRouteByCentreAsyncTask.OnRouteLoadedListener(){
                @Override
                public void onRouteLoadedListener(List<RouteVo> routes) {
                    // The afternoon result is only cached and nothing is redrawn; it appears when
                    // the return button calls updateListRoutes.
                    afternoonRoutesList = routes;
                }

                @Override
                public void onRouteLoadedErrorListener(String message) {
                    // A failed afternoon load leaves an empty cache, so the return view shows no
                    // routes.
                    afternoonRoutesList = new ArrayList<RouteVo>();
                }

                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            wsLoadAfternoonRouteByCentreAsyncTask.execute(
                    stateStorage.getToken(),
                    centerSelected.getIdCenter().toString(),
                    "TARDE");

        }else{
            Toast.makeText(getContext(), getString(R.string.main_list_route_no_center), Toast.LENGTH_LONG).show();
        }

    }

    private void updateListRoutes(){
        // A null mode defaults to morning. Any value other than the two shift codes leaves the
        // list as it is.
        if(roundTripSelected == null){
            roundTripSelected = "DIURNA";
        }
        if(roundTripSelected.equalsIgnoreCase("DIURNA")){
            if(morningRoutesList == null){
                morningRoutesList = new ArrayList<RouteVo>();
            }
            // The redraw is posted 200 ms later on a Handler bound to the calling thread's looper,
            // which is the UI thread here. The runnable reads the cache field when it runs, so a
            // list stored during that gap is the one shown. It needs a layout manager already set
            // on the RecyclerView.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            routeRecyclerView.getLayoutManager().scrollToPosition(0);
                            routeRecyclerViewAdapter.update(morningRoutesList);
                        }
                    }, 200);

        }else if(roundTripSelected.equalsIgnoreCase("TARDE")){
            if(afternoonRoutesList == null){
                afternoonRoutesList = new ArrayList<RouteVo>();
            }
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            routeRecyclerView.getLayoutManager().scrollToPosition(0);
                            routeRecyclerViewAdapter.update(afternoonRoutesList);
                        }
                    }, 200);
        }
    }

    public class RouteRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<RouteVo> dataList;
        public RouteRecyclerViewAdapter(List<RouteVo> items) {
            // Goes through update, so dataList exists before the RecyclerView asks for a count.
            update(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_routes_item_list, parent, false);
            return new MainListRoutesFragment.RouteRecyclerViewAdapter.RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final RouteVo route = dataList.get(position);
            ((MainListRoutesFragment.RouteRecyclerViewAdapter.RouteViewHolder) holder).bindRouteView(route);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list do
         * not reach the view until update runs again. items must not be null, or addAll throws.
         * notifyDataSetChanged then makes every row rebind.
         */
        void update(List<RouteVo> items){
            if(this.dataList == null){
                this.dataList = new ArrayList<RouteVo>();
            }
            this.dataList.clear();
            this.dataList.addAll(items);
            notifyDataSetChanged();
        }

        private class RouteViewHolder extends RecyclerView.ViewHolder {
            private View holderView;
            private TextView nameTextView;

            private RouteViewHolder(View view) {
                super(view);
                this.holderView = view;
                this.nameTextView = view.findViewById(R.id.id_text_view_item_list_routes_name);
            }

            private void bindRouteView(RouteVo route){
                this.nameTextView.setText(route.getName());
                // The route is stored in the row's tag under a resource id, so the click reads
                // whichever route was bound most recently. This matters because rows are recycled
                // for other positions.
                holderView.setTag(R.id.id_text_view_item_route_name, route);
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that arrive after onDetach has cleared the listener are ignored.
                        if (null != mListener) {
                            //Notificar al listener la ruta seleccionada
                            RouteVo item = (RouteVo) view.getTag(R.id.id_text_view_item_route_name);
                            mListener.onGoRouteFragment(item.getIdRoute(), item.getIdCenter(), item.getName(), item.getType());
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the soft keyboard for the window of the activity's focused view. If there is no
     * activity or no focused view, the resulting exception is caught and printed, and the keyboard
     * is left as it is.
     */
    public void closeSoftKeyBoard(){
        try{
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListRoutesFragmentInteractionListener {
        /**
         * Receives the id, centre id, name and type of the tapped route.
         */
        void onGoRouteFragment(Long idRoute, Long idCenter, String routeName, String type);
    }

}

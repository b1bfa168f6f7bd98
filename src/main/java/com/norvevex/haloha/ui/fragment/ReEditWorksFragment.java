/*
 * Lets a logged-in user edit an existing work's description, tags, category and location, and move
 * it into a collection. onCreate reads the Work and target WorkCollection from the arguments, and
 * initViews fills the photo grid and form fields from that Work. Other screens send their results
 * back over RxBus: a picked location, a chosen category or edited tags. The submit menu item
 * checks that a category exists, gathers the non-empty fields into a map and hands it to the
 * presenter together with the work and collection. A non-null sign list in onMediaSignGeted counts
 * as success: the work is broadcast and the activity closes. RxBus registration in onCreate is
 * paired with the unregister call in onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.SimplePhotoAdapter;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.AuthenticationManager;
import com.norvevex.haloha.application.manager.CollectionManager;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.assist.FullyGridLayoutManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.bean.Image;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.SubmitWorkSign;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.bean.WorkCollection;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.presenter.SubmitWorksPresenter;
import com.norvevex.haloha.presenter.SubmitWorksView;
import com.norvevex.haloha.ui.activity.ImagePagerActivity;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.norvevex.haloha.ui.fragment.dialog.CategoryBottomDialogFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReEditWorksFragment extends HLBaseMVPFragment<SubmitWorksPresenter> implements View.OnClickListener, SubmitWorksView {


    /**
     * Photo grid of the work's images. Tapping one opens the pager at that position.
     */
    private HeaderRecyclerView rvPhotos;


    private SimplePhotoAdapter photoAdapter;


    /**
     * Character budget for the description. The counter label shows what remains of it.
     */
    private static final int DES_COUNT = 300;

    private static final int HIDE_LOAD = 110;

    private static final int REQUEST_VIDEO_CODE=100;

    private EditText etDes;
    private TextView tvAddTags;
    /**
     * Tag string received from the tag editor. It is sent back to that editor so the editor can
     * prefill, and it is submitted as "tags".
     */
    private String tags;

    /**
     * Becomes true only when a location event arrives. Until then the location label is not
     * submitted, even when it shows the work's saved area.
     */
    private boolean hasLocation;
    private TextView tvLocation;
    private TextView tvCategory;

    /**
     * Category picked in this session. When null, submission relies on the work already having a
     * cid.
     */
    private Category selectedItem;

    private CategoryBottomDialogFragment categoryDialog;

    private Work work;
    private WorkCollection workCollection;

    private Category selectedCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments()!=null){
            // initViews later dereferences work, so the arguments must carry it under this key.
            work=getArguments().getParcelable("nl.key.parcelable");
            workCollection=getArguments().getParcelable("param_parcelable_1");
        }
        getActivity().setTitle("Haloha");
        RxBus.get().register(this);
        CollectionManager.getInstance().getStudioCollectionList();
        initCategoryDialog();
    }

    private void initCategoryDialog() {
        // One dialog instance is kept. The category row shows it, and onCategorySelect dismisses
        // that same instance.
        categoryDialog = CategoryBottomDialogFragment.Companion.getInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_works, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the generic title set in onCreate with the target collection's name when a
        // collection was passed.
        if(workCollection!=null){
            getActivity().setTitle(workCollection.getCname());
        }
    }

    @Override
    protected SubmitWorksPresenter onLoadPresenter() {
        return new SubmitWorksPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {

        rvPhotos = (HeaderRecyclerView) view.findViewById(R.id.rv_photos);
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 4);
        rvPhotos.setLayoutManager(gridLayoutManager);

        ShareDataManager.getDefault().getUserInfo();

       // The adapter is built from the work's image list. getDatas on this adapter later feeds
       // submitWorks.
       photoAdapter= new SimplePhotoAdapter(work.getImgs());



        rvPhotos.setAdapter(photoAdapter);

        photoAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position= (int) v.getTag(R.id.tag_position);
                ImagePagerActivity.startImagePagerActivity(getActivity(), work, position,v);
            }
        });


        etDes=(EditText) view.findViewById(R.id.et_description);
        TextInputLayout tilDes=(TextInputLayout) view.findViewById(R.id.til_description);
        String hintWords= ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.works.hint");
        tilDes.setHint(hintWords);

        tvLocation=(TextView) view.findViewById(R.id.tv_add_address);
        tvLocation.setOnClickListener(this);
        tvLocation.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.address"));

        tvAddTags=(TextView) view.findViewById(R.id.tv_add_tags);
        tvAddTags.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("addTags"));
        tvAddTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Current tags go to the tag page so it can prefill. The edited value returns as a
                // WORK_DES_UPGRADE event in onImageEdited.
                bundle.putString("tags",tags);
                SecondActivity.actionStart(getActivity(), SecondActivity.Page.ADD_TAGS,bundle);
            }
        });

        final TextView tvDesCount=(TextView) view.findViewById(R.id.tv_des_count);
        tvDesCount.setText(String.valueOf(DES_COUNT));
        etDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is 300 minus the current length. For example, a 120-character
                // description shows 180.
                tvDesCount.setText(String.valueOf(DES_COUNT - etDes.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set after the watcher is attached, so the counter already reflects the existing
        // description when the screen opens.
        etDes.setText(work.getWdesc());

        tvCategory=(TextView) view.findViewById(R.id.tv_submit_category);
        view.findViewById(R.id.ll_category).setOnClickListener(this);
        // The choose-category prompt is shown only when the category list has been loaded.
        if(ConfigsVersionManager.HLDatas.getCategoryList()!=null){
           tvCategory.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose"));
        }

        // Shows the saved area as display text only. hasLocation stays false, so it is not
        // resubmitted.
        if(!TextUtils.isEmpty(work.getArea())){
            tvLocation.setText(work.getArea());
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items added by the host or other fragments before this fragment's
        // submit menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.fragment_submit_works,menu);
        MenuItem item= menu.findItem(R.id.action_submit);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== R.id.action_submit){
            submitWorks();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only non-empty fields go into the map. A newly chosen category sends "cid". With no new
     * choice, a work that has no cid stops submission with a prompt. For example, with an empty
     * description, tags "a,b" and no new category on a work that already has a cid, the map is
     * {tags=a,b}.
     */
    private void submitWorks(List<Image> uris,boolean canComeBack) {

        String description=etDes.getText().toString();
        HashMap<String,String> args=new HashMap<>();
        if(!TextUtils.isEmpty(description)){
            args.put("desc",description);
        }

        if(!TextUtils.isEmpty(tags)){
            args.put("tags",tags);
        }

        if(selectedItem!=null){
            args.put("cid",selectedItem.getCategoryAbbr());
        }else if(!work.hasCid()){
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
            return;
        }

        String location=tvLocation.getText().toString();
        // Area is included only after onLocationSelected has set hasLocation and the label is
        // non-empty.
        if(hasLocation && !TextUtils.isEmpty(location)){
            args.put("area", location);
        }
        getPresenter().tansferToCollection(workCollection,work,args);
    }


    @Subscribe
    public void onLocationSelected(PoiItem item){
        // Events without a city name are ignored entirely, and the label keeps its previous text.
        String city=item.getCityName();
        if(TextUtils.isEmpty(city)) return;

        hasLocation=true;

        // A trailing 市 is stripped. The POI title is then appended after "・" when present, so city
        // "X市" and title "Y" display as "X・Y".
        if(city.endsWith("市")){
            city=city.substring(0,city.length()-1);
        }

        if(TextUtils.isEmpty(item.getTitle())){
            tvLocation.setText(city);
        }else {
            tvLocation.setText(city + "・" + item.getTitle());
        }

    }

    @Subscribe
    public void onCategorySelect(Category category){


        // Bus events can arrive while the fragment is detached or its activity is closing. Both
        // cases are dropped so the views are never touched.
        if(getActivity()==null){
            return;
        }
        if(getActivity().isFinishing()){
            return;
        }

        // A null category is ignored. A real one is stored, shown and closes the dialog.
        if(category!=null){
        selectedItem=category;
        tvCategory.setText(category.getCategoryName());
        categoryDialog.dismiss();}
    }

    @Subscribe
    public void onImageEdited(RxBusPassenger passenger){

        Object object=passenger.getPassenger();

        // Only WORK_DES_UPGRADE carrying a String is handled. Tags are stored even when empty, but
        // the label changes only for non-empty tags.
        if(passenger.getType()== RxBusPassenger.RxBusType.WORK_DES_UPGRADE){

                    if(object instanceof String){
                        tags= (String) object;
                        if(!TextUtils.isEmpty(tags)){
                            tvAddTags.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("tagsAdded"));
                        }

                        }
                }

    }

    @Override
    public void onClick(View v) {
        // Any click handled here first sends a user who is not logged in to the login screen.
        if(!AuthenticationManager.HLAccess.hasLogined()){
            LoginActivity.actionStart(getActivity());
            return;
        }
        switch (v.getId()) {
            case R.id.tv_add_address:
                sendEvent("add_location");
                openLocationPermissionsCheck();
                break;
            case R.id.tv_category:

                Category item = (Category) v.getTag(R.id.tag_item);
                if(TextUtils.equals("works",item.getCategoryAbbr())){
                    return;
                }
                break;
            case R.id.ll_category:
                // Opens the shared category dialog as a child fragment. The selection comes back
                // through onCategorySelect.
                categoryDialog.show(getChildFragmentManager(),"CATEGORYDIALOG");
                break;
        }
    }



    private void submitWorks() {

        // Same category rule as in the inner submitWorks: either the work already has a cid or a
        // category was picked here.
        if(!work.hasCid()&&selectedItem==null){
            showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.choose.category"));
            return;
        }

        submitWorks(photoAdapter.getDatas(),true);

    }



    private void openLocationPermissionsCheck() {

        // When the permission helper returns false, nothing opens here. onRequestPermissionsResult
        // opens the location list for this request code once access is granted.
        if (!requestPermissions(K.REQUEST_PERMISSON_LOCATION, new String[]{"android.permission.ACCESS_COARSE_LOCATION"})) return;
        SecondActivity.actionStart(getActivity(), SecondActivity.Page.LOCATION_LIST);

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as from an interrupted request, is ignored.
        if (grantResults.length <= 0) return;

        switch (requestCode) {

            case K.REQUEST_PERMISSON_LOCATION:
                if (isPermissionGranted(grantResults)) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.LOCATION_LIST);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
                    popRationale(getString(R.string.explain_location));
                }
                break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onCancelProgress() {
        super.onCancelProgress();
    }



    @Override
    public void onConnectError(String message) {
        showMessage(message);
    }


    @Override
    public void onUploadSuccess(SubmitWorkSign signBean) {


       // This local Work shadows the field of the same name, so the work being edited is not
       // changed here.
       Work work=new Work();
       work.setPtime(new Date().getTime());
       work.setWdesc(etDes.getText().toString());
       work.setWid(signBean.getWid());

        ShareDataManager.getDefault().getUserInfo();

    }

    @Override
    public void onMediaSignGeted(ArrayList<SubmitWorkSign> signBeans) {

        // A null list is ignored. Any non-null list, even an empty one, counts as success.
        if(signBeans==null) return;

        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("moveAndEditSuccess"));
        // Broadcasts the edited work as STUDIO_SEQ so subscribers elsewhere can update before this
        // screen closes.
        RxBusPassenger passenger=new RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_SEQ,work);
        RxBus.get().send(passenger);
        getActivity().finish();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }


    @Override
    protected String getPageName() {
        return "SubmitWorks";
    }

    @Override
    public void response(ArrayList<WorkCollection> collections) {

    }
}

/*
 * Shows a foreman's profile page: a self-description, decorated communities, traits, active
 * building sites, an optional advert banner, featured cases and owner reviews with score and label
 * summaries. The view is inflated once and reused, and the first inflation asks the host activity
 * to load the profile unless it has already started that load. The host later passes the result to
 * fillData, which sets each section's content and visibility. Clicks on headers, list items and
 * review labels open detail screens or hand off to other tabs through the host activity, and most
 * of them record an analytics event.
 */
package com.jalnolio.c.view.foreman.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalnolio.c.Config;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.ChiefInfoEvaluate;
import com.jalnolio.c.entity.ChiefInfoSynopsis;
import com.jalnolio.c.entity.Decorating;
import com.jalnolio.c.entity.Evaluate;
import com.jalnolio.c.entity.EvaluateLabel;
import com.jalnolio.c.manager.AdvertManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.c.model.City;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.foreman.activity.EvaluateDetailActivity;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.c.view.foreman.adapter.CommentOfForemanDetailAdapter;
import com.jalnolio.c.view.foreman.adapter.ConstructedOfCommunityAdapter;
import com.jalnolio.c.view.foreman.adapter.ConstructingCaseAdapter;
import com.jalnolio.c.view.foreman.adapter.ForemanFeatureAdapter;
import com.jalnolio.c.view.foreman.adapter.RecommendCaseAdapter;
import com.jalnolio.c.view.home.activity.SiteDetailActivity;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.FlowLayout;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by ForemanDetailActivity, because onCreate casts the activity to that type. The
 * host also calls changeMode through the pull-mode listener interface when this tab needs its own
 * pull behaviour.
 */
public class ForemanDetailProfileFragment extends Fragment implements View.OnClickListener,
		ForemanDetailActivity.OnChangePullModeListener {

	private static final String sTag = "ForemanDetailProfileFragment";

	private static final String TAG = ForemanDetailProfileFragment.class.getSimpleName();

	/**
	 * Default preferences from the application context, so they can be read before the fragment is
	 * attached; onClick writes the "has_video" flag here just before opening the description web
	 * page.
	 */
	public SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App
			.getContext());

	/**
	 * Key of the review label last tapped, passed to the comment tab to filter reviews.
	 */
	private String chooseKey;
	/**
	 * Host activity, cached in onCreate; used to load data, switch tabs and post to its handler.
	 */
	private ForemanDetailActivity fdActivity;

	private View llRootView;
	private LinearLayout llSelfDescription;
	private TextView tvSelfContent;
	private LinearLayout llConstructedArea; // 已装修小区
	private ListViewForScrollView lvConstructedHouse; // 已装修小区列表
	private ConstructedOfCommunityAdapter ccAdapter;
	private ImageView ivArrowDownOfConstructed;
	private LinearLayout llForemanFeature; // 工长性格特点
	private ListViewForScrollView gvFeature;
	private ImageView ivFeatureLine; // 分隔线
	private ForemanFeatureAdapter ffAdapter;
	private RelativeLayout rlBuilding; // 正在施工
	private ImageView ivArrowBuild;
	private TextView tvBuilding;
	private ListViewForScrollView lvBuildingHouse; // 施工工地小区
	private ConstructingCaseAdapter conAdapter;
	private TextView tvEmptyBuild; // 没有正在施工工地显示
	private RelativeLayout rlAdvertisement; // 广告
	private ImageView ivAdvertisement;
	private Button btnCloseAdvert;
	private RelativeLayout rlRecommendCase; // 工长精选案例栏
	private ImageView ivArrowRecommend;
	private TextView tvCaseRecommend; // 工长精选案例数量
	private ListViewForScrollView lvRecommendCase; // 工长精选案例
	private RecommendCaseAdapter rcAdapter;
	private TextView tvEmptyRecommend; // 没有精选案例显示
	private ImageView ivLineOfRecommendCase;
	private RelativeLayout rlComment; // 业主评价栏
	private TextView tvComment;
	private ImageView ivArrowComment;
	private LinearLayout llEvaluateScore; // 评价分数
	private TextView tvServiceQuality; // 服务质量
	private TextView tvOfferAccuracy; // 报价准确
	private FlowLayout flCommentLabel;
	private ImageView ivArrowDownFlow;
	private ImageView ivEvaluateLine; // 分隔线
	private TextView tvEmptyCmtLabel; // 业主评价为空显示
	private ListView lvComment; // 业主评价
	private CommentOfForemanDetailAdapter cfdAdapter;
	private TextView tvEmptyComment; // 无评论时显示

	/**
	 * Cached inflated layout, kept across onDestroyView so widgets, adapters and loaded data
	 * survive when the view is recreated.
	 */
	private View rootView;
	/**
	 * Last profile given to fillData; stays null until data arrives, so the description click does
	 * nothing before then.
	 */
	private ChiefInfoSynopsis mChief;

	/**
	 * Copy of the decorated-community list that the expand arrow toggles between; it is cleared
	 * and refilled on each fillData call.
	 */
	private List<Decorating> mListDecorating = new ArrayList<>();

	private String mChiefId;
	private City mLocalCity;

	/**
	 * Index into the label list of the review label last tapped, read from the tapped view's tag.
	 */
	private int	labelIndex;

	/**
	 * Allows only pull-from-start on the shared scroll view while this tab is shown, so there is
	 * no pull-up paging here.
	 */
	@Override
	public void changeMode(PullToRefreshScrollView mPullRefreshScrollView) {
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * Stores the id in the arguments bundle rather than a field, because the framework keeps
	 * arguments when it recreates the fragment; onCreate reads it back under the same "chief_id"
	 * key.
	 */
	public static ForemanDetailProfileFragment newInstance(String chiefId) {
		ForemanDetailProfileFragment profileFragment = new ForemanDetailProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("chief_id", chiefId);
		profileFragment.setArguments(bundle);

		return profileFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		LogUtil.e(sTag, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fdActivity = (ForemanDetailActivity) getActivity();
		mChiefId = getArguments().getString("chief_id");
		LogUtil.e(sTag, "onCreate");
	}

	/**
	 * The first call inflates and wires everything and starts the data load. Later calls return
	 * the cached view after removing it from its old parent, since a view can have only one parent
	 * and adding it again would throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			LogUtil.e(sTag, "onCreateView---111");
			rootView = inflater.inflate(R.layout.fragment_foreman_detail_profile, null);
			initWidget(rootView);
			initData();
			initListener();
		} else {
			LogUtil.e(sTag, "onCreateView---222");
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		LogUtil.e(sTag, "onCreateView");
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.e(sTag, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e(sTag, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause, so the time logged under TAG
		// matches the time the page is visible.
		MobclickAgent.onPageStart(TAG);
		LogUtil.e(sTag, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		LogUtil.e(sTag, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e(sTag, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e(sTag, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(sTag, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e(sTag, "onDetach");
	}

	/**
	 * Looks up every widget and attaches each list's adapter once with no data; fillData later
	 * supplies the lists through the adapters.
	 */
	private void initWidget(View rootView) {
		llRootView = (LinearLayout) rootView.findViewById(R.id.llRootView);
		llSelfDescription = (LinearLayout) rootView
				.findViewById(R.id.llSelfDescription);
		tvSelfContent = (TextView) rootView.findViewById(R.id.tvSelfContent);
		llConstructedArea = (LinearLayout) rootView
				.findViewById(R.id.llConstructedArea);
		lvConstructedHouse = (ListViewForScrollView) rootView
				.findViewById(R.id.lvConstructedHouse);

		ccAdapter = new ConstructedOfCommunityAdapter(getActivity());
		lvConstructedHouse.setAdapter(ccAdapter);

		ivArrowDownOfConstructed = (ImageView) rootView
				.findViewById(R.id.ivArrowDownOfConstructed);
		llForemanFeature = (LinearLayout) rootView
				.findViewById(R.id.llForemanFeature);
		gvFeature = (ListViewForScrollView) rootView
				.findViewById(R.id.gvFeature);
		ivFeatureLine = (ImageView) rootView.findViewById(R.id.ivFeatureLine);

		ffAdapter = new ForemanFeatureAdapter(getActivity(), null);
		gvFeature.setAdapter(ffAdapter);

		rlBuilding = (RelativeLayout) rootView.findViewById(R.id.rlBuilding);
		ivArrowBuild = (ImageView) rootView.findViewById(R.id.ivArrowBuild);
		tvBuilding = (TextView) rootView.findViewById(R.id.tvBuilding);
		lvBuildingHouse = (ListViewForScrollView) rootView
				.findViewById(R.id.lvBuildingHouse);

		conAdapter = new ConstructingCaseAdapter(getActivity(), 0);
		lvBuildingHouse.setAdapter(conAdapter);

		tvEmptyBuild = (TextView) rootView.findViewById(R.id.tvEmptyBuild);
		rlAdvertisement = (RelativeLayout) rootView
				.findViewById(R.id.rlAdvertisement);
		ivAdvertisement = (ImageView) rootView
				.findViewById(R.id.ivAdvertisement);
		btnCloseAdvert = (Button) rootView.findViewById(R.id.btnCloseAdvert);
		rlRecommendCase = (RelativeLayout) rootView
				.findViewById(R.id.rlRecommendCase);
		ivArrowRecommend = (ImageView) rootView
				.findViewById(R.id.ivArrowRecommend);
		tvCaseRecommend = (TextView) rootView
				.findViewById(R.id.tvCaseRecommend);
		lvRecommendCase = (ListViewForScrollView) rootView
				.findViewById(R.id.lvRecommendCase);

		rcAdapter = new RecommendCaseAdapter(getActivity());
		lvRecommendCase.setAdapter(rcAdapter);

		tvEmptyRecommend = (TextView) rootView
				.findViewById(R.id.tvEmptyRecommend);

		ivLineOfRecommendCase = (ImageView) rootView
				.findViewById(R.id.ivLineOfRecommendCase);

		rlComment = (RelativeLayout) rootView.findViewById(R.id.rlComment);
		tvComment = (TextView) rootView
				.findViewById(R.id.tvComment);
		ivArrowComment = (ImageView) rootView
				.findViewById(R.id.ivArrowComment);
		llEvaluateScore = (LinearLayout) rootView
				.findViewById(R.id.llEvaluateScore);
		tvServiceQuality = (TextView) rootView
				.findViewById(R.id.tvServiceQuality);
		tvOfferAccuracy = (TextView) rootView
				.findViewById(R.id.tvOfferAccuracy);
		flCommentLabel = (FlowLayout) rootView
				.findViewById(R.id.flCommentLabel);
		ivArrowDownFlow = (ImageView) rootView
				.findViewById(R.id.ivArrowDownFlow);
		ivEvaluateLine = (ImageView) rootView.findViewById(R.id.ivEvaluateLine);
		tvEmptyCmtLabel = (TextView) rootView
				.findViewById(R.id.tvEmptyCmtLabel);
		lvComment = (ListView) rootView.findViewById(R.id.lvComment);

		cfdAdapter = new CommentOfForemanDetailAdapter(getActivity());
		lvComment.setAdapter(cfdAdapter);

		tvEmptyComment = (TextView) rootView
				.findViewById(R.id.tvEmptyComment);
	}

	/**
	 * Sets every section from one profile object. A null profile is only logged and leaves the
	 * current display unchanged. Each section picks its visibility from whether its list is empty,
	 * so calling this again with new data fully redraws the page.
	 */
	public void fillData(ChiefInfoSynopsis data) {
		if (data == null) {
			LogUtil.e(sTag, "ChiefInfoSynopsis is null");
			return;
		}

		mChief = data;

		// 设置个人介绍
		if (!TextUtils.isEmpty(data.description)
				&& data.description.split("，").length == 5) {
			String[] descArry = data.description.split("，");
			StringBuilder sb = new StringBuilder();
			sb.append(descArry[0]).append("，").append(descArry[1]).append("，")
					.append(descArry[2]).append("，").append(descArry[3])
					.append("，");
			sb.append("<font color=\"#ff0000\">").append(descArry[4])
					.append("</font>");
			String htmlStr = sb.toString();
			tvSelfContent.setText(Html.fromHtml(htmlStr));
		} else {
			tvSelfContent.setText(data.description);
		}

		// 设置已装修小区
		mListDecorating.clear();
		if (data.decoratinglist != null) {
			mListDecorating.addAll(data.decoratinglist);
		}
		if (mListDecorating == null || mListDecorating.size() == 0) {
			llConstructedArea.setVisibility(View.GONE);
		} else if (mListDecorating.size() > 0 && mListDecorating.size() <= 2) {
			llConstructedArea.setVisibility(View.VISIBLE);
			ivArrowDownOfConstructed.setVisibility(View.GONE);
			ccAdapter.setList(mListDecorating);
		} else if (mListDecorating.size() > 2) {
			llConstructedArea.setVisibility(View.VISIBLE);
			ivArrowDownOfConstructed.setVisibility(View.VISIBLE);
			ivArrowDownOfConstructed.setImageResource(R.drawable.icon_arrow_down);
			ivArrowDownOfConstructed.setTag("down");
			ccAdapter.setList(mListDecorating.subList(0, 2));
		}

		// 设置工长特点(工长性格)
		if (data.characteristic == null || data.characteristic.size() == 0) {
			llForemanFeature.setVisibility(View.GONE);
			ivFeatureLine.setVisibility(View.GONE);
		} else {
			llForemanFeature.setVisibility(View.VISIBLE);
			ivFeatureLine.setVisibility(View.VISIBLE);
			ffAdapter.notifyDataSetChanged(data.characteristic);
		}

		// 设置正在施工工地
		if (data.building_site_list == null
				|| data.building_site_list.size() == 0) {
			lvBuildingHouse.setVisibility(View.GONE);
			tvEmptyBuild.setVisibility(View.VISIBLE);
			ivArrowBuild.setVisibility(View.GONE);
		} else {
			lvBuildingHouse.setVisibility(View.VISIBLE);
			ivArrowBuild.setVisibility(View.VISIBLE);
			tvEmptyBuild.setVisibility(View.GONE);

			// The header count comes from building_site_count, not from the list size, so it can
			// be larger than the number of rows shown.
			String sBuilding = getString(R.string.fd_building,
					String.valueOf(data.building_site_count));
			tvBuilding.setText(sBuilding);
			conAdapter.setList(data.building_site_list);
		}

		// 设置广告
		mLocalCity = LBSManager.getSelectedCity();
		AdvertUnit advert = AdvertManager.getInstance().getAdvert(
				mLocalCity.cityCode, "chiefdecorationraidersad_banner");
		if (advert != null && !TextUtils.isEmpty(advert.image)
				&& !TextUtils.isEmpty(advert.link)
				&& Config.ADVERT_FOREMAN_DETAIL_SHOW) {
			rlAdvertisement.setVisibility(View.VISIBLE);
			ImageLoader.load(advert.image).loading(R.drawable.banner_loading)
					.in(ivAdvertisement);
			rlAdvertisement.setTag(advert.link);
		} else {
			rlAdvertisement.setVisibility(View.GONE);
		}

		// 工长精选案例
		if (data.recommend_case_list == null
				|| data.recommend_case_list.size() == 0) {
			lvRecommendCase.setVisibility(View.GONE);
			tvEmptyRecommend.setVisibility(View.VISIBLE);
			ivLineOfRecommendCase.setVisibility(View.VISIBLE);
			ivArrowRecommend.setVisibility(View.GONE);
		} else {
			lvRecommendCase.setVisibility(View.VISIBLE);
			ivArrowRecommend.setVisibility(View.VISIBLE);
			tvEmptyRecommend.setVisibility(View.GONE);
			ivLineOfRecommendCase.setVisibility(View.GONE);

			String sRecommend = getString(R.string.fd_case_recommend,
					String.valueOf(data.recommend_case_count));
			tvCaseRecommend.setText(sRecommend);
			rcAdapter.setList(data.recommend_case_list);
		}

		// 业主评价
		if (data.owner_evaluate == null
				|| (data.owner_evaluate_count == 0 && (data.owner_evaluate.evaluate_list ==
				null || data.owner_evaluate.evaluate_list.size() == 0))) {
			tvComment.setText(getString(R.string.fd_master_comment));
			ivArrowComment.setVisibility(View.GONE);
			tvEmptyCmtLabel.setVisibility(View.VISIBLE);
			llEvaluateScore.setVisibility(View.GONE);
			flCommentLabel.setVisibility(View.GONE);
			ivEvaluateLine.setVisibility(View.GONE);
			tvEmptyComment.setVisibility(View.GONE);
		} else if (data.owner_evaluate_count == 0 &&
				data.owner_evaluate.evaluate_list.size() != 0) {
			tvComment.setText(getString(R.string.fd_master_comment_count,
					String.valueOf(data.owner_evaluate_count)));
			ivArrowComment.setVisibility(View.VISIBLE);
			tvEmptyCmtLabel.setVisibility(View.GONE);
			llEvaluateScore.setVisibility(View.GONE);
			flCommentLabel.setVisibility(View.GONE);
			ivEvaluateLine.setVisibility(View.GONE);
			tvEmptyComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.VISIBLE);

			cfdAdapter.setList(data.owner_evaluate.evaluate_list);
		} else if (data.owner_evaluate_count != 0 &&
				(data.owner_evaluate.evaluate_list == null || data.owner_evaluate.evaluate_list.size() == 0)) {
			tvComment.setText(getString(R.string.fd_master_comment_count,
					String.valueOf(data.owner_evaluate_count)));
			ivArrowComment.setVisibility(View.VISIBLE);
			tvEmptyCmtLabel.setVisibility(View.GONE);
			llEvaluateScore.setVisibility(View.VISIBLE);

			// Scores are inserted into string resources and parsed as HTML, so those resources may
			// carry markup for styling.
			Spanned decor = Html.fromHtml(getString(R.string.fd_service_quality,
					data.owner_evaluate.decoration));
			Spanned accur = Html.fromHtml(getString(R.string.fd_offer_accuracy,
					data.owner_evaluate.accurate));
			tvServiceQuality.setText(decor);
			tvOfferAccuracy.setText(accur);

			showTags(data.owner_evaluate);

			ivEvaluateLine.setVisibility(View.VISIBLE);
			tvEmptyComment.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.GONE);
		} else {
			tvComment.setText(getString(R.string.fd_master_comment_count,
					String.valueOf(data.owner_evaluate_count)));
			ivArrowComment.setVisibility(View.VISIBLE);
			tvEmptyCmtLabel.setVisibility(View.GONE);
			llEvaluateScore.setVisibility(View.VISIBLE);

			Spanned decor = Html.fromHtml(getString(R.string.fd_service_quality,
					data.owner_evaluate.decoration));
			Spanned accur = Html.fromHtml(getString(R.string.fd_offer_accuracy,
					data.owner_evaluate.accurate));
			tvServiceQuality.setText(decor);
			tvOfferAccuracy.setText(accur);

			showTags(data.owner_evaluate);

			ivEvaluateLine.setVisibility(View.VISIBLE);
			tvEmptyComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.VISIBLE);

			cfdAdapter.setList(data.owner_evaluate.evaluate_list);
		}
	}

	/**
	 * Formats each label as name plus count in brackets, e.g. a label with count 3 becomes
	 * "name(3)", and gives the list to the flow layout with one shared click listener. With no
	 * labels, the flow layout and its expand arrow are hidden.
	 */
	private void showTags(final ChiefInfoEvaluate.InnerEvaluate evaluate_list) {
		List<String> tags = new ArrayList<>();

		if (evaluate_list.label_list != null &&
				evaluate_list.label_list.size() > 0) {
			flCommentLabel.setVisibility(View.VISIBLE);
			for (int i = 0; i < evaluate_list.label_list.size(); i++) {
				EvaluateLabel label = evaluate_list.label_list.get(i);
				tags.add(label.name + "(" + label.count + ")");
			}

			LogUtil.e("x", "labelIndex   ==  " + labelIndex);
			// The listener gets a label's position from the tapped view's tag, so the flow layout
			// must tag each label view with an Integer index, or the cast fails.
			flCommentLabel.setTags2(tags, -1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.e("x", "tag   ==   " + v.getTag());
					if (evaluate_list.label_list != null) {
						labelIndex = (int) v.getTag();
					}
					// The comment page number goes back to 1 before switching, so the filtered
					// list starts from the first page and does not carry on from an earlier
					// filter.
					fdActivity.mPageOfComment = 1;
					chooseKey = evaluate_list.label_list.get(labelIndex).key;
					fdActivity.goCommentFragment(chooseKey, true);
					String name = evaluate_list.label_list.get(labelIndex).name;
					MobclickAgent.onEvent(getContext(),"102220014",name);

					//改变已点击标签的背景和字体颜色
					TextView tv = (TextView) v;
					tv.setBackgroundResource(R.drawable.tag_n);
					tv.setTextColor(Color.parseColor("#999999"));
				}
			});

			// The check for more than three rows is posted to the host's handler, so it runs after
			// the current call returns rather than right after the tags are set.
			fdActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (flCommentLabel.moreThen3()) {
						ivArrowDownFlow.setVisibility(View.VISIBLE);
					} else {
						ivArrowDownFlow.setVisibility(View.GONE);
					}
				}
			});
		} else {
			flCommentLabel.setVisibility(View.GONE);
			ivArrowDownFlow.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the request when the host reports that it entered this tab at activity start; the data
	 * then reaches fillData by the host's own route.
	 */
	private void initData() {
		if (!fdActivity.isEnterProfileFragmentInStartActivity()) {
			fdActivity.requestNetDataOfProfile(true);
		}
	}

	/**
	 * All header and banner clicks go to this fragment's onClick, sorted by view id; list rows get
	 * their own listeners below.
	 */
	private void initListener() {
		llSelfDescription.setOnClickListener(this);
		ivArrowDownOfConstructed.setOnClickListener(this);
		rlBuilding.setOnClickListener(this);
		rlAdvertisement.setOnClickListener(this);
		btnCloseAdvert.setOnClickListener(this);
		rlRecommendCase.setOnClickListener(this);
		rlComment.setOnClickListener(this);

		lvBuildingHouse.setOnItemClickListener(new AdapterView.
						OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Rows are read back from the list's adapter by position, so each cast
						// must match the item type its adapter holds.
						BuildingSite bs = (BuildingSite) parent.getAdapter()
								.getItem(position);
						SiteDetailActivity.start(getActivity(), bs
								.building_site_id);
						MobclickAgent.onEvent(getContext(),"102220007");
					}
				}
		);

		lvRecommendCase.setOnItemClickListener(new AdapterView
				.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CaseInfo caseInfo = (CaseInfo) parent.getAdapter().
						getItem(position);
				CaseDetailsActivity.start(getContext(),
						caseInfo.case_id, mChiefId);
				MobclickAgent.onEvent(getContext(),"102220010");
			}
		});

		lvComment.setOnItemClickListener(new AdapterView.
						OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Evaluate eva = (Evaluate) parent.getAdapter()
								.getItem(position);
						EvaluateDetailActivity.start(getActivity(), eva
								.evaluate_id);
						MobclickAgent.onEvent(getContext(),"102220015");
					}
				}
		);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llSelfDescription: // 个人介绍
				// 判断有没有视频，存到sharedPreference
				if (mChief == null) {
					break;
				}
				// has_video equal to 1 is stored as true and any other value as false. commit
				// writes synchronously, so the flag is saved before the web page opens.
				if (1 == mChief.has_video) {
					sp.edit().putBoolean("has_video", true).commit();
				} else {
					sp.edit().putBoolean("has_video", false).commit();
				}
				WebActivity.start(getActivity(), "工长介绍", mChief.description_h5); // 工长介绍
				MobclickAgent.onEvent(getContext(),"102220005");
				break;
			case R.id.ivArrowDownOfConstructed: // 已装修小区
				// The arrow's tag holds the toggle state set by fillData. The arrow is visible
				// only with more than two communities, so subList(0, 2) stays in range.
				String flag = (String) v.getTag();
				if ("down".equals(flag)) {
					ccAdapter.setList(mListDecorating);
					v.setTag("up");
					ivArrowDownOfConstructed.setImageResource(R.drawable.icon_arrow_up);
				} else {
					ccAdapter.setList(mListDecorating.subList(0, 2));
					v.setTag("down");
					ivArrowDownOfConstructed.setImageResource(R.drawable.icon_arrow_down);
				}
				break;
			case R.id.rlBuilding: // 正在施工
				if (conAdapter.getCount() != 0) {
					fdActivity.goBuildFragment();
					MobclickAgent.onEvent(getContext(),"102220006");
				}
				break;
			case R.id.rlAdvertisement: // 广告点击事件
				// The tag holds the advert link set in fillData; the instanceof test also covers a
				// null tag, so a banner with no link opens nothing.
				if (v.getTag() != null && v.getTag() instanceof String) {
					WebActivity.start(getContext(), "", (String) v.getTag());
				}
				break;
			case R.id.btnCloseAdvert: // 广告关闭按钮
				rlAdvertisement.setVisibility(View.GONE);
				// Setting the global flag to false keeps the banner hidden on later fillData calls
				// while the flag stays false, not only on the current screen.
				Config.ADVERT_FOREMAN_DETAIL_SHOW = false;
				break;
			case R.id.rlRecommendCase: // 工长精选案例
				if (rcAdapter.getCount() != 0) {
					fdActivity.goCaseFragment(ForemanDetailCaseFragment.VIEW_TYPE_RECOMMEND);
					MobclickAgent.onEvent(getContext(),"102220009");
				}
				break;
			case R.id.rlComment: //业主评价
				if (tvEmptyCmtLabel.getVisibility() != View.VISIBLE) {
					fdActivity.goCommentFragment("", false);
					MobclickAgent.onEvent(getContext(),"102220013");
				}
				break;
		}
	}
}

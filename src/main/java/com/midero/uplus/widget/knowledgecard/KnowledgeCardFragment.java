/*
 * Shows one knowledge card and keeps its data in this fragment's fields, so it can be applied
 * again whenever the card view exists. Setting a knowledge id clears the two counts and the user's
 * mastery type and pushes those defaults to the card. If the network is up, it then starts two
 * background tasks; their success callbacks store the results and push them to the card. onStart
 * sends the cached user id and card data again once the view has been inflated, and taps on the
 * close button go to the listener.
 */
package com.midero.uplus.widget.knowledgecard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.activity.GetAllMasteriesTask;
import com.midero.uplus.asynctask.GetUserMasteriesTask;
import com.midero.uplus.httpservice.NetworkStatus;

import java.util.Map;

public class KnowledgeCardFragment extends Fragment implements View.OnClickListener
{
	public interface OnKnowledgeCardFragListener
	{
		void onCloseFragClick();
	}

	private KnowledgeCardView cardView;
	private View delView;

	private OnKnowledgeCardFragListener listener;
	private String knowledgeId;
	private String userId;

	private int goodNum = 0;
	private int badNum = 0;
	/**
	 * -1 is the value restored for every new knowledge id, before the user's own mastery result
	 * arrives.
	 */
	private int type = -1;
	
	public void setFragListener(OnKnowledgeCardFragListener listener)
	{
		this.listener = listener;
	}
	public void setKnowledgeId(String knowledgeId)
	{
		this.knowledgeId = knowledgeId;
		this.goodNum = this.badNum = 0;
		this.type = -1;
		// cardView is still null before onCreateView runs, so this does nothing then, and onStart
		// applies the same values later.
		updateCardView();
		
		if (NetworkStatus.getInstance(AppContext.context).isNetWorkEnable())
		{
			startGetAllMasteries();
			// The user id is read when this task is built, so setUserId must be called before
			// setKnowledgeId for the query to use the right user.
			startGetUserMasteries();
		}
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
		if (cardView != null)
		{
			cardView.setUserId(userId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.knowledge_card_frag_layout, null);
		cardView = (KnowledgeCardView) mainView.findViewById(R.id.knowledge_card);
		delView = mainView.findViewById(R.id.close_btn);
		delView.setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		cardView.setUserId(userId);
		
		updateCardView();
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null)
		{
			// Only the close button has this fragment as its click listener.
			if (v == delView)
			{
				listener.onCloseFragClick();
			}
		}
	}
	private void updateCardView()
	{
		if (cardView != null)
		{
			cardView.setKnowledgeId(knowledgeId);
			cardView.setMasteriesCount(goodNum, badNum);
			cardView.setUserMasteries(type);
		}
	}
	

	private GetAllMasteriesTask getAllMasteriesTask;
	private void startGetAllMasteries()
	{
		// A task still running for an earlier id is cancelled, so only the latest request is left
		// to update the counts.
		if (getAllMasteriesTask != null)
		{
			getAllMasteriesTask.cancel(true);
			getAllMasteriesTask = null;
		}

		getAllMasteriesTask = new GetAllMasteriesTask(new GetAllMasteriesTask.GetAllMasteriesListener()
		{
			@Override
			public void getAllMasteriesSuccess(Map<String, Pair<Integer, Integer>> resultMap)
			{
				if (resultMap != null)
				{
					// The lookup uses the knowledge id as it stands when the callback runs. An id
					// missing from the result leaves the counts as they were.
					Pair<Integer, Integer> pair = resultMap.get(knowledgeId);
					if (pair != null)
					{
						updateMasteries(pair.first, pair.second);
					}
				}
			}

		}, new String[]{knowledgeId});
		getAllMasteriesTask.execute();
	}

	private void updateMasteries(int goodNum, int badNum)
	{
		this.goodNum = goodNum;
		this.badNum = badNum;
		if (cardView != null)
		{
			cardView.setMasteriesCount(goodNum, badNum);
		}
	}

	private GetUserMasteriesTask getUserMasteriesTask;
	private void startGetUserMasteries()
	{
		if (getUserMasteriesTask != null)
		{
			getUserMasteriesTask.cancel(true);
			getUserMasteriesTask = null;
		}

		getUserMasteriesTask = new GetUserMasteriesTask(new GetUserMasteriesTask.OnGetUserMasteriesListener()
		{
			@Override
			public void onGetUserMasteriesSuccess(Map<String, Integer> masteriesMap)
			{
				if (masteriesMap != null)
				{
					// An id missing from the map keeps type at its current value, so the card
					// keeps whatever it last showed.
					Integer type = masteriesMap.get(knowledgeId);
					if (type != null)
					{
						updateUserMasteries(type);
					}
				}
			}

		}, userId, new String[]{knowledgeId});
		
		getUserMasteriesTask.execute();
	}

	private void updateUserMasteries(int type)
	{
		this.type = type;
		if (cardView != null)
		{
			cardView.setUserMasteries(type);
		}
	}
}

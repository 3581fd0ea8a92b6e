/*
 * Hosts a ProblemShowView, either supplied through setView or a blank one built on first view
 * creation, and forwards the base fragment's problem operations to it. Each listener setter stores
 * its listener and passes it on at once when the view exists, and onCreateView applies the stored
 * listeners again, so they may be set before or after the view is created.
 */
package com.midero.uplus.fragment.problem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midero.JSInterface;
import com.midero.uplus.model.Problem;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.webview.ProblemShowView;

public class ProblemConetntFragment extends BaseProblemFrag implements
		View.OnClickListener{

    /**
     * May be supplied through setView before onCreateView, which then reuses it instead of
     * building one.
     */
    private ProblemShowView problemView;
    private ProblemShowView.OnKnowledgeClickListener listener;
    View.OnTouchListener ontouchListener;
    private ProblemShowView.OnUserAnsweredListener userAnsweredListener;
    private JSInterface.JSListener jsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setView(ProblemShowView problemView) {
        this.problemView = problemView;
    }

    @Override
    public void setCommentNum(String commentNum) {
        if (problemView != null) {
            problemView.setCommentNum(commentNum);
        }
    }

    /**
     * 获取界面
     */
    @Override
    public ProblemShowView getView() {
        // Returns the held view, which setView can supply before the framework has created one.
        return problemView;
    }

    public void setOnTouchListener(View.OnTouchListener ontouchListener) {
        this.ontouchListener = ontouchListener;
    }

    public void setOnKnowledgeClickListener(
            ProblemShowView.OnKnowledgeClickListener listener) {
        this.listener = listener;
        if (problemView != null) {
            problemView.setOnKnowledgeClickListener(listener);
        }
    }

    @Override
    public void setIndex(int index) {
        if (problemView != null) {
            problemView.setIndex(index);
        }
    }

    @Override
    public void showAnalysis() {
        if (problemView != null) {
            // Sends a "showAnalysis" message with no parameters to the page in the view.
            problemView.javaCallJs("showAnalysis", null);
        }
    }

    @Override
    public void showCommentHelp() {
        if (problemView != null) {
            problemView.showCommentHelp();
        }
    }

    @Override
    public void showDiscussView(boolean showDiscussView) {

    }

    @Override
    public void onThemeTypeChanged() {
        if (problemView != null) {
            problemView.onThemeTypeChanged();
        }
    }

    public void setOnUserAnsweredListener(
            ProblemShowView.OnUserAnsweredListener userAnsweredListener) {
        this.userAnsweredListener = userAnsweredListener;
        if (problemView != null) {
            problemView.setOnUserAnsweredListener(userAnsweredListener);
        }
    }

    @Override
    public void clearCacheData() {
        if (problemView != null) {
            problemView.clearCacheData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a supplied view, a blank one is built from an empty Problem and ProblemSet.
        if (problemView == null) {
            problemView = new ProblemShowView(getActivity(), new Problem(),
                    new ProblemSet(), 0, 0, true);
        }
        // Stored listeners are applied here, covering setters that ran while no view existed.
        problemView.setOnKnowledgeClickListener(listener);
        problemView.setOnUserAnsweredListener(userAnsweredListener);
        problemView.setOnTouchListener(problemTouchListener);
        problemView.setJsListener(jsListener);
        return problemView;
    }

    @Override
    public void onClick(View v) {
    }

    public JSInterface.JSListener getJsListener() {
        return jsListener;
    }

    public void setJsListener(JSInterface.JSListener jsListener) {
        this.jsListener = jsListener;
        if (problemView != null) {
            problemView.setJsListener(jsListener);
        }
    }

	private boolean isSelected = true;

	@Override
	public boolean isCurSelected() {
		return isSelected;
	}

	@Override
	public void setCurSelected(boolean isSelected) {
		// The flag is kept here and passed to the view when one exists.
		this.isSelected = isSelected;
		if(problemView!=null){
			problemView.setCurSelected(isSelected);
		}
			
	}
}

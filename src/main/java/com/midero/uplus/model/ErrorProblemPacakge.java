/*
 * Extends a problem package with a list of package ids gathered from nodes. Equality is decided by
 * study phase, subject, publisher, grade and fascicule, not by the id list.
 */
package com.midero.uplus.model;

import java.util.ArrayList;
import java.util.List;

public class ErrorProblemPacakge extends ProblemPackage {
	private static final long serialVersionUID = 9056287978570578813L;
	private List<String> packageIds;

	public List<String> getPackageIds() {
		return packageIds;
	}

	public void setPackageIds(List<String> packageIds) {
		this.packageIds = packageIds;
	}

	/**
	 * Creates the list on first use, so ids can be added before any call to setPackageIds.
	 */
	public void addPackageId(String packageId) {
		if (packageIds == null)
			packageIds = new ArrayList<String>();
		packageIds.add(packageId);
	}

	public void addPackageId(List<String> packageId) {
		if (packageIds == null)
			packageIds = new ArrayList<String>();
		packageIds.addAll(packageId);
	}

	/**
	 * Adds each node's id in turn. A null or empty list adds nothing and leaves the id list
	 * uncreated.
	 */
	public void addPackageIds(List<UPlusNode> nodeList) {
		if (nodeList != null && !nodeList.isEmpty()) {
			for (UPlusNode node : nodeList) {
				addPackageId(node.getId());
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o != null) {
			ErrorProblemPacakge another = (ErrorProblemPacakge) o;
			if (another.getStudyPhase() == this.getStudyPhase()
					&& isStrEquals(this.getSubject(), another.getSubject())
					&& isStrEquals(this.getPublisher(), another.getPublisher())
					&& isStrEquals(this.getGrade(), another.getGrade())
					&& isStrEquals(this.getFascicule(), another.getFascicule())) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Two nulls match, and a null first never matches a non-null second. In every other case
	 * String equals decides.
	 */
	private boolean isStrEquals(String first, String second) {
		if (first == null && second == null) {
			return true;
		}

		if (first == null) {
			return false;
		}

		return first.equals(second);
	}

	/**
	 * Returns a constant, so any two packages that are equal under equals share a hash code.
	 */
	public int hashCode() {
		return 1;
	}
}

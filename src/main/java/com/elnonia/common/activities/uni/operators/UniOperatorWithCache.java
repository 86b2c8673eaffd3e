/*
 * Extends the operator with a pool of cloned items, so rebuilding composites reuses clones instead
 * of creating new ones. getCachedUniItem returns a pooled clone that shares the sample's drawable
 * and has not been handed out since the last clearUsedItems, cloning only when none is free.
 * Sample items can also be stored by an id and fetched as clones. clearUsedItems must be called
 * before a rebuild for earlier clones to be handed out again.
 */
package com.elnonia.common.activities.uni.operators;

import com.elnonia.common.activities.uni.FakeUniItem;
import com.elnonia.common.activities.uni.OrderComparator;
import com.elnonia.common.activities.uni.UniCompositeItem;
import com.elnonia.common.activities.uni.UniItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UniOperatorWithCache extends UniOperator {

	private List<UniItem> cachedUniItems = new LinkedList<UniItem>();
	private Map<String, UniItem> mappedCachedUniItems = new HashMap<String, UniItem>();
	private List<UniItem> usedItems = new LinkedList<UniItem>();

	protected OrderComparator orderComparator = new OrderComparator(false);
	
	/**
	 * Items match by drawable id alone. For example, with clones A and B of one drawable and A
	 * already used, B is returned and marked used; with both used, a new clone is created and
	 * added to the pool.
	 */
	protected final UniItem getCachedUniItem(UniItem ethalonItem) {
		List<UniItem> unusedCachedItems = new LinkedList<UniItem>();
		unusedCachedItems.addAll(this.cachedUniItems); // take all items from cache
		unusedCachedItems.removeAll(this.usedItems); // remove all items that we used already
		for(UniItem cachedItem :  unusedCachedItems) {
			if (cachedItem.getDrawable() == ethalonItem.getDrawable()) {
				this.usedItems.add(cachedItem);
				return cachedItem;
			}
		}
		// if nothing was found in cache
		UniItem cachedItem = ethalonItem.createClon();
		this.usedItems.add(cachedItem);
		this.cachedUniItems.add(cachedItem);
		return cachedItem;
	}	
	
	/**
	 * Returns null for an unknown id; otherwise returns a pooled clone of the stored sample, never
	 * the sample itself.
	 */
	protected final UniItem getStoredCachedItem(String uniqID) {
		UniItem ethalonItem = this.mappedCachedUniItems.get(uniqID);
		return ethalonItem == null ? null : getCachedUniItem(ethalonItem);
	}
	
	protected final void storeEthalonCachedItem(UniItem item, String uniqID) {
		this.mappedCachedUniItems.put(uniqID, item);
	}

	/**
	 * Destroys the base items first, then every pooled clone and stored sample, and empties both
	 * caches.
	 */
	@Override
	public void onSurfaceDestroy() {
		super.onSurfaceDestroy();
		for (UniItem uniItem : this.cachedUniItems) {
			uniItem.onSurfaceDestroy();
		}
		this.cachedUniItems.clear();
		for (UniItem uniItem : this.mappedCachedUniItems.values()) {
			uniItem.onSurfaceDestroy();
		}
		this.mappedCachedUniItems.clear();
	}
	
	protected final void clearUsedItems() {
		this.usedItems.clear();
	}
	
	protected void sortItemsByOrderProperty(List<UniItem> elItems) {
		Collections.sort(elItems, orderComparator);
	}

	/**
	 * Sorts the given list in place by order, skips FakeUniItem placeholders, and adds pooled
	 * clones rather than the originals, so the caller's items are not moved by the composite.
	 * Finally the composite is moved to the origin.
	 */
	protected UniCompositeItem getUniCompositeItem(List<UniItem> elItems) {
		UniCompositeItem compositeItem = new UniCompositeItem(activity);
		Collections.sort(elItems, this.orderComparator);
		for (UniItem elItem : elItems) {
			if (elItem instanceof FakeUniItem) {
				continue;
			}
			elItem = getCachedUniItem(elItem);
			compositeItem.addUniItem(elItem);
		}
		compositeItem.moveTo(0,0);
		return compositeItem;
	}

}

/*
 * Tree node that keeps child nodes in insertion order and reports itself as parallel; flatten
 * walks the tree depth first and returns its leaves as Parallel items.
 */
package com.syrevan.epub;

import java.util.ArrayList;

class ParallelGroup extends ParallelNode{
	ArrayList children = new ArrayList();
	String tag = new String();
	String name = new String();
	String kind = new String();

	@Override
	public boolean isParallel() {
		return true;
	}

	public void addChild(ParallelNode item)
	{
		children.add(item);
	}
	public int getChildCount()
	{
		return children.size();
	}
	public ParallelNode getChild(int index)
	{
		return (ParallelNode)children.get(index);
	}
	/**
	 * A nested group's leaves are spliced in at its position, so children A, group(B, C), D
	 * flatten to A, B, C, D.
	 */
	public ArrayList flatten()
	{
		ArrayList items = new ArrayList();
		for (int i=0;i<getChildCount();i++)
		{
			boolean isParallel = this.getChild(i).isParallel();
			if(isParallel==true)
			{
				ArrayList pchild = ((ParallelGroup)(this.getChild(i))).flatten();
				for (int j=0;j<pchild.size();j++)
				{
					items.add((Parallel)(pchild.get(j)));
				}
			}
			else{
				items.add((Parallel)(this.getChild(i)));
			}

		}
		return items;
	}
}

package cn.welsavik.util;

import java.util.List;
import java.util.Random;
import java.util.Stack;

/**   
 * ClassName: AliasMethod <br/>
 * function: 别名采样算法 
 */
public class AliasMethod {

	/**
	 * The random generator used to sample from the distribution.
	 */
	private final Random rand;

	/**
	 * The probability table. 概率表
	 */
	private final double[] probability;

	/**
	 * The alias table. 别名表
	 */
	private final int[] alias;

	/**
	 * The number of sampling outcomes.总共事件个数
	 */
	private final int length;

	/**
	 * 
	 * 构造器
	 * 
	 * @param prob
	 */
	public AliasMethod(List<Double> prob) {
		this(prob, new Random());
	}

	/**
	 * 
	 * 构造器
	 * 
	 * @param prob	概率表
	 * @param rand	随机数生成器
	 */
	public AliasMethod(List<Double> prob, Random rand) {
		// Check that the parameters are valid.
		if (prob == null || rand == null)
			throw new NullPointerException();
		// prob is expected to sum to 1. Only null and empty are rejected here.
		if (prob.size() == 0)
			throw new IllegalArgumentException(
					"Probability vector must be nonempty.");

		// Allocate data structures.
		this.rand = rand;
		this.length = prob.size();
		this.probability = new double[length];
		this.alias = new int[length];

		// Initialize variables.
		double[] probltemp = new double[length];
		// Example with [0.5, 0.3, 0.2]: scaling gives [1.5, 0.9, 0.6]. Index 2 gets probability
		// 0.6 and alias 0, leaving 1.1 for index 0. Index 1 gets 0.9 and alias 0, leaving 1.0.
		// Outcome 0 then has (1 + 0.1 + 0.4) / 3 = 0.5.
		Stack<Integer> small = new Stack<Integer>();
		Stack<Integer> large = new Stack<Integer>();

		// For each probability...
		for (int i = 0; i < length; i++) {
			// 1、将每个事件的概率乘以事件个数
			probltemp[i] = prob.get(i) * length;
			// 2、按照发生概率：分别放到小于概率平均的列表<1和大于概率平均的列表>1中。
			if (probltemp[i] < 1.0)
				small.add(i);
			else 
				large.add(i);
		}

		// For each outcome in small and large...
		while (!small.isEmpty() && !large.isEmpty()) {
			// 1、对于小于概率平均的列表<1中的标号pop出
			int less = small.pop();
			int more = large.pop();

			// If you can already fill this category...
			// 2、此列表下对应小于概率平均的列表中的概率，写入到最终的存储中probability
			probability[less] = probltemp[less];
			// 3、根据大于概率平均的列表>1中的标号pop出，写入到别名列表中
			alias[less] = more;

			// 4、重新计算大于概率平均的列表中对应的<1差值填充后，减去的概率值 ，重新保存到一个新的表中
			probltemp[more] -= (1 - probability[less]);

			// 5、如果大于概率平均的列表中的概率重新计算后小于1，则加入到小于概率平均的列表<1中
			if (probltemp[more] < 1.0)
				small.add(more);
			else
				// 6、否则重新加入到大于概率平均的列表>1中
				large.add(more);
		}
		// 只有其中一个栈为空时执行这两个while，要么是小于概率平均的列表空，要么是大于概率平均的列表空
		// Handle any leftover values.
		while (!small.isEmpty())
			probability[small.pop()] = 1.0;

		// Leftover entries are set to 1.0, so their alias is never read. This also absorbs
		// rounding that left a value just below or above 1.
		while (!large.isEmpty())
			probability[large.pop()] = 1.0;
	}

	/**
	 * 
	 * 多项分布的采样
	 * 
	 * @return
	 */
	public int next() {
		
		// Compute the column. 列域选择
		int column = rand.nextInt(length);
		// A column is picked uniformly. It is kept with chance probability[column], otherwise its
		// alias is returned.
		boolean coinToss = (rand.nextDouble() < probability[column]);
		return coinToss ? column : alias[column];
	}

}

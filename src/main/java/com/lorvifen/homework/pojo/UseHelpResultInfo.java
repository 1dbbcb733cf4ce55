/*
 * Plain public fields with no logic; the balances and costs come in credit and money pairs.
 */
package com.lorvifen.homework.pojo;

/** The pay offer of answer code 24; type 1/2/3 = month/week/today. */
public class UseHelpResultInfo {
	public int credit_balance, money_balance, credit_cost, money_cost, type;
}

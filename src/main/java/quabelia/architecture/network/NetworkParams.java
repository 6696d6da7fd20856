/*
 * Plain field holder with no validation; connMethod goes straight to setRequestMethod.
 */
package quabelia.architecture.network;

/**
 * 请求参数，NetworkHelper 共用一份，修改后不会自动还原
 */
public class NetworkParams {
	public boolean isHasStatisticalParams = false;// 是否附加统计参数（本项目没有定义统计参数）
	public String connMethod = "POST";// POST 或 GET
}

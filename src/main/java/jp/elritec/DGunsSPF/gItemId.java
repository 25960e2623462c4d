/*
 * Store item IDs for the three add-on missions, their game-side mission numbers, and static
 * purchase state that the purchase flow sets and the game reads.
 */
package jp.elritec.DGunsSPF;

public class gItemId {

	//追加ミッションの商品ID
	public static final String	SKU_AddMsn1 = "add_mission1";
	public static final String	SKU_AddMsn2 = "add_mission2";
	public static final String	SKU_AddMsn3 = "add_mission3";

	public static final int	Id_AddMission1 = 1;
	public static final int	Id_AddMission2 = 2;
	public static final int	Id_AddMission3 = 3;

	public static int	Buy_ItemId;		//購入するミッション
	public static int	Buy_Wait;		//購入中 1
	public static int	Buy_Result;		//1:購入 -1:失敗
}

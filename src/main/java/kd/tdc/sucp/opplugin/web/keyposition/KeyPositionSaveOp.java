/*
 * Saves key positions. Before the transaction, it creates supplementary positions for entry rows
 * not yet matched and links them back through "addpos" and the "muladdpos" multi-select. The save
 * validator runs first. Inside the transaction, every saved entity has "isexceptional" reset to
 * "0".
 */
package kd.tdc.sucp.opplugin.web.keyposition;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.sucp.business.application.service.IKeyPositionApplicationService;
import kd.tdc.sucp.opplugin.validator.keyposition.KeyPositionSaveValidator;

/**
 * 关键岗位保存
 *
 */
public final class KeyPositionSaveOp extends HRDataBaseOp {
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// Loads the entry rows together with their status and linked position, which the
		// pre-transaction step needs.
		fieldKeys.addAll(Lists.newArrayList("id", "isgroup", "addposentryentity", "muladdpos","addposentryentity.addposstatus","addposentryentity.addpos"));
		e.setFieldKeys(fieldKeys);
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new KeyPositionSaveValidator());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
		OperateOption option = this.getOption();
		// 判断是否操作校验失败
		String isOpCancel = option.getVariableValue("isopcancel", null);
		// 异常场景取消
		if (HRStringUtils.equals(isOpCancel, "1")) {
			// The return skips all position creation once the operation is cancelled.
			args.setCancel(true);
			return;
		}
		IKeyPositionApplicationService keyPositionApplicationService = IKeyPositionApplicationService.getInstance();
		DynamicObject[] dataEntities = args.getDataEntities();
		// Maps an entry row index j to the id of the supplementary position created for that row.
		Map<Integer, Long> map = new HashMap<Integer, Long>();
		DynamicObjectCollection entryclone = null;
		for (int i = 0; i < dataEntities.length; i++) {
			DynamicObjectCollection entry = dataEntities[i].getDynamicObjectCollection("addposhistoryentry");
			entryclone = (DynamicObjectCollection) entry.clone();
			// Works on a clone and keeps only history rows whose addposhistory.id is 0, meaning
			// history rows not yet saved.
			List<DynamicObject> posHisList = entryclone.stream().filter(o -> o.getLong("addposhistory.id") == 0L).collect(Collectors.toList());
			DynamicObjectCollection dbentry = dataEntities[i].getDynamicObjectCollection("addposentryentity");
			DynamicObjectCollection mul = dataEntities[i].getDynamicObjectCollection("muladdpos");
			for (int j = 0; j < dbentry.size(); j++) {
				//"2"是已对应
				DynamicObject pos = dbentry.get(j);
				// 封装新增未被使用的增补岗位
				if (!pos.getString("addposstatus").equals("2")) {
					// 全新增补岗位
					DynamicObject addPosDy = keyPositionApplicationService.saveAddModifyNewPos(pos, posHisList, entry);
					Long addPosId = addPosDy.getLong("id");
					// For example, if row j=1 is unmatched and the service returns id 900, the
					// map holds 1 -> 900.
					map.put(j, addPosId);
					// Rows that already point to a position keep their link. A row with addpos.id
					// 0 gets the new id in both "muladdpos" and "addpos".
					if (pos.getLong("addpos.id") == 0L) {
						// 保存到1对多增补岗位
						mul.addNew().set("fbasedataid", map.get(j));
						pos.set("addpos", map.get(j));
					}
				}
			}

		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		DynamicObject[] dataEntities = args.getDataEntities();
		for (int i = 0; i < dataEntities.length; i++) {
			// Every saved entity is marked non-exceptional with the string "0".
			dataEntities[i].set("isexceptional", "0");
		}
	}
}

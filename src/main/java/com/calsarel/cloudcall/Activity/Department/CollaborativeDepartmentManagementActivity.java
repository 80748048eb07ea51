package com.calsarel.cloudcall.Activity.Department;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;

/**
 * Collaborating departments (the department tab's fourth entry). Its entries come with the
 * collaboration part of the app; until then it shows its title only.
 */
public class CollaborativeDepartmentManagementActivity extends BaseActivity {
    @Override
    protected int layoutId() {
        return R.layout.activity_collaborative_department_management;
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("协作部门管理");
    }
}

package com.obtetec.smartlock.ui.lock

import com.obtetec.base.BaseActivity

/**
 * 批量测试开锁
 */
class LockTestActivity2 : BaseActivity() {

    /**
     * 一把锁的测试结果，上传到 report/upload
     */
    class ReportTest
}

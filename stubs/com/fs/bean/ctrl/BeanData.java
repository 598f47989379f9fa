// Stand-in for the maker's com.fs.bean.ctrl.BeanData, which cannot be had: the type of the bean
// that TwfWorkflow carries to its controls; nothing calls a member of it.
package com.fs.bean.ctrl;

public class BeanData {
}

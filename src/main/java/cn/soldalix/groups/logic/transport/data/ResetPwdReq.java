/*
 * Password-reset request that wraps its fields in a nested Validate holding vcode, mobile, pwd and
 * newPwd.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 重置用户密码的请求
 */
public final class ResetPwdReq {

    private Validate validate;

    public final void setValidate(Validate validate) {
        this.validate = validate;
    }

    /**
     * Non-static inner class, so it is built from a request instance, as req.new Validate(), and
     * then passed to setValidate.
     */
    public final class Validate {
        private String vcode;
        private String mobile;
        private String pwd;

        public final void setVcode(String vcode) {
            this.vcode = vcode;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public final void setPwd(String pwd) {
            this.pwd = pwd;
        }

        private String newPwd;

        public final void setNewPwd(String newPwd) {
            this.newPwd = newPwd;
        }
    }
}

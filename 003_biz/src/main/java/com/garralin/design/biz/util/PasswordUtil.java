/*
 * Converts passwords between three stored forms: an MD5 digest, AES ciphertext, and plaintext
 * (named REAL). The configured EncryptMethod sets the target form. Each method compares method
 * names case-insensitively. Where plaintext is needed it decrypts through getRealPassword and then
 * re-encodes. An MD5 digest cannot be turned back into plaintext, so any path that needs that
 * throws. Every failure is rethrown wrapped in a RuntimeException, so the inner message arrives as
 * the cause.
 */
package com.garralin.design.biz.util;

import com.garralin.design.base.support.encryption.AESUtils;
import com.garralin.design.base.support.encryption.Md5Utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 *  将密码从一种加密方式，转换为另一种加密方式：例如 MD5转AES，AES转真实密码，MD5转真实密码，等。
 */
@Service
public class PasswordUtil {

    /**
     * Injected once from password.encryptMethod and MD5 when the property is absent. Any letter
     * case works because every comparison uppercases it first.
     */
    @Value("${password.encryptMethod:MD5}")
    private String EncryptMethod;

    /**
     *  获取密码的加密方式
     */
    public  String getEncryptMethod(){
        return EncryptMethod;
    }

    /**
     *  获取MD5密码
     */
    public  String getMD5Password(String password){
        try {
            // For example, a configured value of "aes" takes the AES branch: the stored value is
            // decrypted, then the plaintext's UTF-8 bytes are digested.
            if(EncryptMethod.toUpperCase().equals("MD5")){
                return password;
            }else if(EncryptMethod.toUpperCase().equals("AES")){
                //先解密，再计算md5
                String realPassword=AESUtils.decrypt(password,"YOUR_AES_KEY_16B");
                return Md5Utils.getMD5Str(realPassword,"UTF-8");
            }else if(EncryptMethod.toUpperCase().equals("REAL")){
                return Md5Utils.getMD5Str(password,"UTF-8");
            }else{
                throw new RuntimeException("不支持的密码加密方式");
            }
        }catch (Exception exception){
            // This also catches the RuntimeException from the unsupported-method branch, so
            // callers receive it wrapped one level deeper.
            throw new RuntimeException(exception);
        }
    }

    /**
     *  获取AES加密的密码
     */
    public  String getAESPassword(String password){
        try {
            if(EncryptMethod.toUpperCase().equals("MD5")){
                // An MD5 digest is one-way, so no AES ciphertext can be derived from it.
                throw new RuntimeException("md5的加密方式无法解密");
            }else if(EncryptMethod.toUpperCase().equals("AES")){
                return password;
            }else if(EncryptMethod.toUpperCase().equals("REAL")){
                return AESUtils.encrypt(password,"YOUR_AES_KEY_16B");
            }else{
                throw new RuntimeException("不支持的密码加密方式");
            }
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }

    /**
     *  获取真实用户的密码
     */
    public String getRealPassword(String password){
        // Uses the configured method as the source, so this decodes passwords already in stored
        // form. With MD5 configured it always throws.
        return getRealPassword(password,EncryptMethod);
    }


    /**
     *  获取真实用户的密码
     */
    public String getRealPassword(String password,String srcEncryptMethod){
        try {
            if(srcEncryptMethod.toUpperCase().equals("MD5")){
                throw new RuntimeException("md5的加密方式无法解密");
            }else if(srcEncryptMethod.toUpperCase().equals("AES")){
                return AESUtils.decrypt(password,"YOUR_AES_KEY_16B");
            }else if(srcEncryptMethod.toUpperCase().equals("REAL")){
                return password;
            }else{
                throw new RuntimeException("不支持的密码加密方式");
            }
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }


    /**
     *  获取目标密码
     */
    public  String getTargetPassword(String srcPassword,String srcEncryptMethod){
        try {
            // Returns the input unchanged when source and target match. For example, "md5" against
            // a configured "MD5" returns at once, although getRealPassword would throw for MD5.
            if(srcEncryptMethod.toUpperCase().equals(EncryptMethod.toUpperCase())){
                return srcPassword;
            }
            //先解密，获取真实密码
            String realPassword=getRealPassword(srcPassword,srcEncryptMethod);
            //再根据目标加密方式生成密码
            if(EncryptMethod.toUpperCase().equals("MD5")){
                return Md5Utils.getMD5Str(realPassword,"UTF-8");
            }else if(EncryptMethod.toUpperCase().equals("AES")){
                return AESUtils.encrypt(realPassword,"YOUR_AES_KEY_16B");
            }else if(EncryptMethod.toUpperCase().equals("REAL")){
                return realPassword;
            }else{
                throw new RuntimeException("不支持的密码加密方式");
            }
        }catch (Exception exception){
            throw new RuntimeException(exception);
        }
    }






}

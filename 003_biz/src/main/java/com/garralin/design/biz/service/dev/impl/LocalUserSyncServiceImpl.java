/*
 * A user-sync service built on AbstractUserSyncService whose getUserInfo always returns null.
 */
package com.garralin.design.biz.service.dev.impl;

import com.garralin.design.biz.dto.UserSyncDTO;

import org.springframework.stereotype.Service;

@Service
public class LocalUserSyncServiceImpl extends AbstractUserSyncService {
    @Override
    public UserSyncDTO getUserInfo() {
        return null;
    }
}

/*
 * Starts the Spring Boot application. The class annotations switch on scheduled tasks,
 * Redis-backed HTTP sessions, OpenAPI documentation and caching. They widen component and MyBatis
 * mapper scanning to the design and SSO packages, and load extra beans from an XML file on the
 * classpath. main then builds and runs the context.
 */
package com.garralin.design.rest;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;

import springfox.documentation.oas.annotations.EnableOpenApi;

/**
 * Beans are named by their fully qualified class name, so same-named classes from the design and
 * SSO packages do not clash.
 */
@EnableScheduling // 容器启用定时任务的调度
@EnableRedisHttpSession // 开启基于保存 Session 到 Redis 中的自动化配置
@EnableOpenApi
@EnableCaching//开启缓存
@ComponentScan(value = {"com.garralin.design.*", "com.garralin.sso.server.*", "com.garralin.sso.client.*"}, nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
@SpringBootApplication(scanBasePackages = "com.garralin.design.*")
@MapperScan(basePackages = {"com.garralin.design.**.mapper", "com.garralin.sso.server.**.mapper"})
@ImportResource(locations = {"classpath:mykaptcha.xml"})
public class NsDesignApplication {
	public static void main(String[] args) {
		// Forces ANSI colour in console output even when no terminal is detected. This must happen
		// before the builder runs.
		AnsiOutput.setEnabled(AnsiOutput.Enabled.ALWAYS);
		new SpringApplicationBuilder(NsDesignApplication.class)
				.main(NsDesignApplication.class)
				.bannerMode(Banner.Mode.CONSOLE)
				.run(args);
	}

}
